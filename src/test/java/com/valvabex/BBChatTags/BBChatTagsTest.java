/*
 * Tests start the plug-in on a Server built over a JUnit temporary plugins folder, with everything
 * the server prints collected in one buffer. Lines go in through feed, which hands them to the
 * server and splits the whole buffer into lines. When a test starts a second server, the first
 * server's output is still at the front, so asserted indices count every earlier line. Tests that
 * check the disk read plugins/BBChatTags/config.yml through configFile.
 */
package com.valvabex.BBChatTags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Runs the plug-in on the stand-in server, with a temporary plugins folder.
class BBChatTagsTest
{
	/**
	 * JUnit gives each test a new empty folder, so every test begins with no config.yml and the
	 * plug-in writes the default one.
	 */
	@TempDir
	File plugins;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private File configFile()
	{
		return new File(plugins, "BBChatTags/config.yml");
	}

	private Server start() throws Exception
	{
		return new Server(plugins, new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	// Feeds the lines to a server and gives back what it printed since it started.
	private List<String> feed(Server server, String... lines)
	{
		for (String line : lines)
			server.line(line);
		// \R matches any line break, so both \n and \r\n endings from println split the same way.
		return List.of(out.toString(StandardCharsets.UTF_8).split("\\R"));
	}

	@Test
	void enableWritesTheDefaultConfig() throws Exception
	{
		start();
		Yaml yaml = new Yaml();
		// Both sides are parsed, so the assertion compares keys and values rather than the dumped
		// layout.
		Object defaults = yaml.load(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
		try (FileReader written = new FileReader(configFile(), StandardCharsets.UTF_8))
		{
			assertEquals(defaults, yaml.load(written));
		}
	}

	@Test
	void tagsListsTheResetCharAndTheTags() throws Exception
	{
		List<String> lines = feed(start(), "tags");
		assertEquals("\u00a7aTags:       \u00a7dResetChar: r", lines.get(0));
		assertTrue(lines.get(1).startsWith("\u00a77black: \u00a7a0\u00a77, "), lines.get(1));
		assertTrue(lines.get(1).endsWith("Underln: \u00a7an"), lines.get(1));
	}

	@Test
	void submitlinkBroadcastsTheLinkUnderTheSendersName() throws Exception
	{
		assertEquals(List.of(
				"[Steve] \u00a7r\u00a77...",
				"\u00a78-> \u00a79\u00a7nhttp://a.example/x",
				"\u00a7d[CONSOLE] \u00a7r\u00a77...",
				"\u00a78-> \u00a79\u00a7nhttp://a.example/x",
				"to Steve: /submitlink <link>"),
				feed(start(), "@Steve /submitlink http://a.example/x", "submitlink http://a.example/x", "@Steve /submitlink"));
	}

	@Test
	void chatTurnsTagsIntoCodes() throws Exception
	{
		// Index 1 holds the reply to settag. Once red is retagged to (, [c] is no longer a tag and
		// stays as typed.
		List<String> lines = feed(start(), "@Steve [c]Hello [l]world", "settag red (", "@Steve [(]Hi [c]");
		assertEquals("<Steve> \u00a7cHello \u00a7lworld", lines.get(0));
		assertEquals("<Steve> \u00a7cHi [c]", lines.get(2));
	}

	@Test
	void chatColoursLinksOnlyWhenHyperlinksAreEnabled() throws Exception
	{
		feed(start(), "@Steve see http://example.com now");
		// Only Hyperlinks is written; the other keys fall back to the jar's defaults when the next
		// server reads the file.
		Files.writeString(configFile().toPath(), "Hyperlinks:\n  Enabled: false\n");
		// The first line comes from the first server and is still in the shared buffer.
		assertEquals(List.of(
				"<Steve> see \u00a79\u00a7n\u00a7ohttp://example.com now",
				"<Steve> see http://example.com now"),
				feed(start(), "@Steve see http://example.com now"));
	}

	@Test
	void settagKeepsEveryChangeOnDisk() throws Exception
	{
		// Each settag prints one line, so the tags header is at index 2 and the list at 3.
		List<String> lines = feed(start(), "settag red x", "settag bold y", "tags");
		assertTrue(lines.get(3).contains("red: \u00a7ax") && lines.get(3).contains("Bold: \u00a7ay"), lines.get(3));
		String written = Files.readString(configFile().toPath());
		assertTrue(written.contains("  red: x") && written.contains("  Bold: y"), written);
	}

	@Test
	void bbchattagsReloadsAHandEdit() throws Exception
	{
		Server server = start();
		String edited = Files.readString(configFile().toPath()).replace("  red: c", "  red: z");
		Files.writeString(configFile().toPath(), edited);
		List<String> lines = feed(server, "bbchattags", "tags");
		assertEquals("\u00a7aConfig reloaded", lines.get(0));
		assertTrue(lines.get(2).contains("red: \u00a7az"), lines.get(2));
		// The reload must leave the hand-edited file exactly as written.
		assertEquals(edited, Files.readString(configFile().toPath()));
	}

	@Test
	void settagAndBbchattagsRefuseWhatTheyCannotDo() throws Exception
	{
		assertEquals(List.of(
				"to Steve: \u00a7cYou don't have permissions to do this!",
				"to Steve: \u00a7cYou do't have permission to do this!",
				"\u00a7cCould not find the format/color \"\u00a77nosuch\u00a7c\"",
				"/settag <color|format> <tag>"),
				feed(start(), "@Steve /settag red q", "@Steve /bbchattags", "settag nosuch x", "settag red"));
	}
}
