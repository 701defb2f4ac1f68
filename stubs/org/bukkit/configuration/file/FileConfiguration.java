// Stand-in for the Bukkit API: a YAML configuration file, read and written through SnakeYAML.
// A dotted path names nested keys; a key missing from the file falls back to the defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> root;
	private final Map<String, Object> defaults;
	private final Options options = new Options();

	public FileConfiguration(File file, InputStream defaults) throws IOException
	{
		// A file that is not valid YAML makes this throw, whereas Bukkit's loadConfiguration logs
		// the error and goes on with an empty configuration.
		root = file.exists() ? read(Files.newBufferedReader(file.toPath())) : new LinkedHashMap<>();
		this.defaults = read(new InputStreamReader(defaults, StandardCharsets.UTF_8));
	}

	public Options options()
	{
		return options;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		Map<String, Object> map = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(map.get(keys[i]) instanceof Map))
				map.put(keys[i], new LinkedHashMap<String, Object>());
			map = (Map<String, Object>) map.get(keys[i]);
		}
		// A null value is stored under the key and dumped as null, where Bukkit removes the key.
		map.put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException
	{
		if (options.copyDefaults)
			copy(defaults, root);
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(dump).dump(root));
	}

	private Object get(String path)
	{
		Object value = get(root, path);
		return value != null ? value : get(defaults, path);
	}

	private static Object get(Map<String, Object> map, String path)
	{
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	// Adds the keys of from that to lacks, section by section.
	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> to)
	{
		for (Map.Entry<String, Object> entry : from.entrySet())
		{
			if (entry.getValue() instanceof Map)
			{
				to.putIfAbsent(entry.getKey(), new LinkedHashMap<String, Object>());
				if (to.get(entry.getKey()) instanceof Map)
					copy((Map<String, Object>) entry.getValue(), (Map<String, Object>) to.get(entry.getKey()));
			}
			else
				to.putIfAbsent(entry.getKey(), entry.getValue());
		}
	}

	private static Map<String, Object> read(Reader reader) throws IOException
	{
		try (reader)
		{
			Map<String, Object> map = new Yaml().load(reader);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}

	// With copyDefaults, save adds the defaults that the file lacks.
	public class Options
	{
		private boolean copyDefaults;

		public void copyDefaults(boolean value)
		{
			copyDefaults = value;
		}
	}
}
