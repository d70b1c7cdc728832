/*
 * Stand-in for the STM32CubeMX command line manager: the registry of the typed commands (e.g. "pack enable")
 * and the dispatch of a typed line to its command.
 */
package com.st.components.util;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The commands of the host command line.
 */
public class CommandLineManager {

	private static final Logger LOGGER = Logger.getLogger(CommandLineManager.class);

	private static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();

	private static class Command {
		private final String usage;
		private final int minArgs;
		private final CommandLineListener listener;

		private Command(String usage, int minArgs, CommandLineListener listener) {
			this.usage = usage;
			this.minArgs = minArgs;
			this.listener = listener;
		}
	}

	/**
	 * Registers a command (a command registered again under the same name replaces the previous one).
	 *
	 * @param name the words of the command ("pack enable")
	 * @param usage the text shown when the command is misused
	 * @param minArgs the least number of arguments the command needs
	 * @param listener the action of the command
	 */
	public static void addCommand(String name, String usage, int minArgs, CommandLineListener listener) {
		COMMANDS.put(StringUtils.normalizeSpace(name), new Command(usage, minArgs, listener));
	}

	/**
	 * Runs a typed line: the command whose name is the longest match of the first words, with the other words as
	 * arguments. An unknown command or too few arguments is refused and the usage is printed.
	 *
	 * @param line the typed line
	 * @return the answer of the command, false when refused
	 */
	public static boolean execute(String line) {
		String[] words = StringUtils.split(line);
		for (int length = words.length; length > 0; length--) {
			Command command = COMMANDS.get(String.join(" ", Arrays.copyOfRange(words, 0, length)));
			if (command != null) {
				String[] args = Arrays.copyOfRange(words, length, words.length);
				if (args.length < command.minArgs) {
					System.out.println("Usage: " + command.usage);
					return false;
				}
				LOGGER.debug("Command: " + line);
				return command.listener.onCommandEntered(args);
			}
		}
		System.out.println("Unknown command: " + line);
		return false;
	}
}
