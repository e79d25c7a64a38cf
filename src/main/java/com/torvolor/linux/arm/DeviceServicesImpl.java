/*
 * Implements the device service by running command-line tools through Runtime.exec and by checking
 * marker files on disk. Several operations build a command string from the constants below and
 * pass it to runtimeExec, which either waits for the exit code or returns at once. The exec
 * overloads run a command and capture its stdout and stderr into buffers the caller supplies.
 * Password and hint calls are forwarded unchanged to DeviceUtilities. A command that cannot be
 * started is logged with EXEC_ERROR, and methods that return an int then give -1.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.pl.service.DeviceService;
import com.amazon.ebook.util.log.Log;
import com.amazon.ebook.util.log.LogFormatter;
import com.amazon.ebook.util.log.LogMessage;
import com.amazon.ebook.util.log.LogWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceServicesImpl implements DeviceService {

	private static final Log LOG = Log.tm("DeviceService");

	private static final LogMessage EXEC_ERROR = new LogMessage("ExecError",
			new String[] { "command" });

	private static final LogMessage EXEC_ERROR_RETURN = new LogMessage(
			"ExecErrorReturn", new String[] { "command", "ret-code" });

	private static final LogMessage FACTORY_RESET = new LogMessage(
			"FactoryReset", new String[] { "ship-mode" });

	private static final LogMessage PROCESS_UPDATE = new LogMessage(
			"ProcessUpdate", null);

	private static final LogMessage RESTART = new LogMessage("Restart", null);

	private static final LogMessage EXEC_ERROR_DUMP = new LogMessage(
			"ExecErrorDump", new String[] { "line-num", "line" });

	private static final LogMessage COMMAND_INTERRUPTED = new LogMessage(
			"CommandInterrupted", null);

	private static final LogMessage EXEC_RESULT = new LogMessage(
			"ExecResult", new String[] { "command", "stdout", "stderr",
					"ret-code" });

	private static final String SHOWLOG_OUT_CMD = "/usr/bin/scriptExecutor showlog -o ";

	private static final String USB_NETWORK_CMD = "/usr/bin/scriptExecutor usbnetwork";

	private static final String FAKEWAND_ARG = " fakewand";
	private static final String SHOWLOG_SHORT_CMD = "/usr/bin/scriptExecutor showlog -s ";

	private static final String FULL_ARG = "--full ";

	private static final String FSN_ARG = "--fsn ";

	private static final String VERBOSE_CMD = "/usr/bin/scriptExecutor verbose ";

	private static final String LEVEL_INFO = "info";

	private static final String LEVEL_DEBUG_PREFIX = "debug ";

	private static final String REBOOT_CMD = "/usr/bin/scriptExecutor reboot";

	private static final String PROCESS_UPDATE_CMD = "/usr/bin/process_update";

	private static final String NO_INSTALL_ARG = " -i";

	private static final String FRESET_CMD = "/usr/bin/scriptExecutor freset";

	private static final String SHPM_CMD = "/usr/bin/scriptExecutor shpm";

	/**
	 * Exit status the JVM uses when the reboot command cannot be started.
	 */
	private static final int EXIT_FAILURE_CODE = 194;

	// Path to determine if device is in shipping mode
	private static final String NOT_SHIPPED_PATH = "/opt/config/not_shipped";

	private static final String PRE_GMC_PATH = "/PRE_GM_DEBUGGING_FEATURES_ENABLED__REMOVE_AT_GMC";

	private static final String OBA_PATH = "/var/local/system/oba";

	public void resetToFactoryDefaults(boolean shipMode) {
		// Ship mode runs the shpm script; otherwise the plain freset script runs.
		String cmd = shipMode ? SHPM_CMD : FRESET_CMD;
		try {
			LOG.c(FACTORY_RESET,
					new String[] { shipMode ? "yes" : "no" },
					"Framework initiated Factory Reset");
			// Runs without waiting, so the script's own exit code is not seen here; only a failure
			// to start the command reaches the catch.
			runtimeExec(cmd, false);
		} catch (IOException e) {
			LOG.b(EXEC_ERROR, new String[] { cmd }, "", e);
		}
	}

	public int updateKindleFirmware(boolean updateWithReboot) {
		try {
			LOG
					.c(PROCESS_UPDATE, null, "");
			// With updateWithReboot false the command becomes "/usr/bin/process_update -i". This
			// call waits for the process and returns its exit code masked to 0..255.
			return runtimeExec(PROCESS_UPDATE_CMD
					+ (updateWithReboot ? "" : NO_INSTALL_ARG), true);
		} catch (IOException e) {
			LOG.b(EXEC_ERROR, new String[] { PROCESS_UPDATE_CMD }, "", e);
			return -1;
		}
	}

	/*
	 * If the reboot fails at runtimeExec(), we fall back to forcing the JVM to
	 * exit.
	 */
	public void restartKindle() {
		try {
			LOG
					.d(RESTART, null,
							"Framework initiated Restart", null);
			runtimeExec(REBOOT_CMD, false);
		} catch (IOException e) {
			LOG.b(EXEC_ERROR, new String[] { REBOOT_CMD }, "",
					e);
			System.exit(EXIT_FAILURE_CODE);
		}
	}

	public int setLogLevel(int lvl) {
		// Level 1 gives "verbose info"; any other level goes out as "verbose debug N". For
		// example, 3 gives "/usr/bin/scriptExecutor verbose debug 3".
		String command = VERBOSE_CMD + (lvl == 1 ? LEVEL_INFO : LEVEL_DEBUG_PREFIX + lvl);
		try {
			// Runs without waiting, so the result is 0 once the command starts, not the script's
			// exit code. It is -1 only when starting fails.
			return runtimeExec(command, false);
		} catch (IOException e) {
			LOG
					.b(EXEC_ERROR, new String[] { command }, "", e);
			return -1;
		}
	}

	public void dumpLog(String file) {
		// file is appended unquoted. Runtime.exec(String) splits on whitespace, so a path
		// containing spaces becomes several arguments.
		String command = SHOWLOG_OUT_CMD + file;
		try {
			runtimeExec(command, true);
		} catch (IOException e) {
			LOG
					.b(EXEC_ERROR, new String[] { command }, "", e);
		}
	}

	public InputStream getLogInputStream(int style) {
		String command = getShowLogCommand(style);
		InputStream in = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			// exitValue throws IllegalThreadStateException while the process is still running, and
			// only that case returns the process's stdout. If the process has already exited or
			// could not be started, the result is null.
			int exitCode = process.exitValue();
			if (exitCode != 0) {
				LOG.a(EXEC_ERROR_RETURN, new String[] { command,
						Integer.toString(exitCode) }, "");
			}
		} catch (IOException e) {
			LOG.b(EXEC_ERROR, new String[] { command }, "", e);
		} catch (IllegalThreadStateException e) {
			in = process.getInputStream();
		}
		return in;
	}

	private String getShowLogCommand(int style) {
		String command;
		// Style 0 gives "showlog -o " with no file. Style 2 adds --fsn, 3 adds --full, and 4 adds
		// both after "-s ". Style 1 and any other value give a bare "showlog -s ".
		if (style == 0) {
			command = SHOWLOG_OUT_CMD;
		} else {
			StringBuffer sb = new StringBuffer(SHOWLOG_SHORT_CMD);
			if (style == 4 || style == 3) {
				sb.append(FULL_ARG);
			}
			if (style == 4 || style == 2) {
				sb.append(FSN_ARG);
			}
			command = sb.toString();
		}
		return command;
	}

	public LogWriter getOdotLogWriter(LogFormatter formatter) {
		return new OdotLogWriter(formatter);
	}

	public boolean isShippingMode() {
		// The device counts as shipped exactly when the not_shipped marker file is absent.
		return !((new File(NOT_SHIPPED_PATH)).exists());
	}

	public boolean isPreGMC() {
		return ((new File(PRE_GMC_PATH).exists()));
	}

	public boolean isOutOfBoxAuditMode() {
		return (new File(OBA_PATH).exists());
	}

	public void enableUsbNetwork(boolean fakewand) {
		String command = USB_NETWORK_CMD;
		try {
			if (fakewand) {
				command += FAKEWAND_ARG;
			}
			runtimeExec(command, true);
		} catch (IOException e) {
			// The logged command is the base one, even when " fakewand" was appended.
			LOG.b(EXEC_ERROR, new String[] { USB_NETWORK_CMD }, "", e);
		}
	}

	/**
	 * Clears both buffers, reads stdout while an ErrorReader reads stderr, then waits for the
	 * process, so a child with much output never blocks on a full pipe. Returns the exit code
	 * masked to 0..255, or -1 on any exception.
	 */
	public int exec(String command, StringBuffer out, StringBuffer err) {
		int ret = -1;
		int rc;
		BufferedReader r;
		try {
			String strline;
			// Both buffers are cleared before the process starts, so after an exception the caller
			// sees empty or partial output from this run only.
			out.delete(0, out.length());
			err.delete(0, err.length());

			Process p = Runtime.getRuntime().exec(command);
			// stderr drains on its own thread while this thread reads stdout, so neither pipe can
			// fill and stall the child.
			ErrorReader errReader = new ErrorReader(p.getErrorStream(), err);
			errReader.start();
			r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				while ((strline = r.readLine()) != null) {
					out.append(strline).append('\n');
				}
			} catch (IOException ex) {
				LOG.a(Log.fut, null,"Cant get output stream from script");
			} finally {
				try {
					r.close();
				} catch (IOException iox) {
					LOG.a(Log.fut, null,"Cant close output stream");
				}
			}

			// Joining before waitFor ensures err holds all of stderr before the buffers and exit
			// code are logged or returned.
			errReader.join();
			rc = p.waitFor();
			if (Log.baL()) {
				LOG
						.b( 0, EXEC_RESULT, new String[]{command, out.toString(), 
								err.toString(),
								Integer.toString(rc)},  null, null);
			}
		} catch (Exception ix) {
			LOG.b( EXEC_ERROR, new String[] { command }, null,ix);
			return ret;
		}
		// The mask keeps the low eight bits. For example, rc 1 stays 1 and rc -1 becomes 255.
		ret = rc & 255;
		return ret;
	}

	public int exec(String[] command, StringBuffer out, StringBuffer err) {
		int ret = -1;
		int rc;
		BufferedReader r;
		// Invalid arguments return -1 before anything runs, and the buffers are left untouched.
		if (command == null || command.length == 0 || out == null || err == null) {
			return ret;
		}
		StringBuffer cmdBuffer = new StringBuffer();
		// cmdStr is used only in log messages. For example, {"ls", "-l"} becomes "ls -l " with a
		// trailing space.
		for (int i = 0; i < command.length; i++) {
			cmdBuffer.append(command[i]).append(' ');
		}
		String cmdStr = cmdBuffer.toString();
		try {
			String strline;
			out.delete(0, out.length());
			err.delete(0, err.length());

			// The array form passes each element as one argument, so an element containing spaces
			// is not split.
			Process p = Runtime.getRuntime().exec(command);
			ErrorReader errReader = new ErrorReader(p.getErrorStream(), err);
			errReader.start();
			r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				while ((strline = r.readLine()) != null) {
					out.append(strline).append('\n');
				}
			} catch (IOException ex) {
				LOG.a(Log.fut, null, "Cant get output stream from script");
			} finally {
				try {
					r.close();
				} catch (IOException iox) {
					LOG.a(Log.fut, null, "Cant close output stream");
				}
			}

			errReader.join();
			rc = p.waitFor();
			if (Log.baL()) {
				LOG
						.b( 0, EXEC_RESULT, new String[]{cmdStr, out.toString(),
								err.toString(),
								Integer.toString(rc)},  null, null);
			}
		} catch (Exception ix) {
			LOG.b( EXEC_ERROR, new String[] { cmdStr }, null,ix);
			return ret;
		}
		ret = rc & 255;
		return ret;
	}

	public String getHint() {
		return DeviceUtilities.getHint();
	}

	public boolean isEnabled() {
		return DeviceUtilities.isEnabled();
	}

	public boolean isValid(char[] password) {
		return DeviceUtilities.isValid(password);
	}

	public boolean setEnabled(boolean value) {
		return DeviceUtilities.setEnabled(value);
	}

	public boolean setHint(String hint) {
		return DeviceUtilities.setHint(hint);
	}

	public boolean setPassword(char[] password) {
		return DeviceUtilities.setPassword(password);
	}

	/**
	 * With collectErrors true, this waits for the command and returns its exit code masked to
	 * 0..255, or -1 if the wait is interrupted. With collectErrors false it checks the exit code
	 * once, at once. A process still running throws IllegalThreadStateException, which is ignored,
	 * and 0 is returned in every case. IOException from starting the command goes to the caller.
	 */
	private int runtimeExec(String command, boolean collectErrors)
			throws IOException {
		BufferedReader reader;
		if (Log.baL()) {
			StringBuffer buf = new StringBuffer("RuntimeExec sync = ");
			buf.append(collectErrors).append(" : command = ").append(command);
			LOG.debug(buf.toString());
		}
		Process p = Runtime.getRuntime().exec(command);
		if (collectErrors) {
			try {
				int retval = p.waitFor();
				String[] args;
				if (retval != 0) {
					LOG.b(EXEC_ERROR_RETURN, new String[] {
							command, String.valueOf(retval) }, "",
							null);
					// stderr is read only after the process has exited with a non-zero code, and
					// only when Log.baL() is true.
					if (Log.baL()) {
						reader = new BufferedReader(new InputStreamReader(p
								.getErrorStream()));
						try {
							String line;
							int i = 0;
							while ((line = reader.readLine()) != null) {
								// Each EXEC_ERROR_DUMP entry carries a line number counted from 0
								// together with the text of the line.
								args = new String[] { String.valueOf(i++),
										line };
								LOG
										.b(0,EXEC_ERROR_DUMP, args, "", null);
							}
						} catch (IOException e) {
							LOG.b(Log.fut, null,
									"Cant get error stream from script", e);
						} finally {
							try {
								reader.close();
							} catch (IOException iox) {
							}
						}
					}
				}
				return retval & 255;
			} catch (InterruptedException e) {
				LOG.b(COMMAND_INTERRUPTED, null, "WaitFor interrupted",
						e);
				return -1;
			} finally {
				// All three process streams are closed whether the wait finished or was
				// interrupted.
				p.getOutputStream().close();
				p.getInputStream().close();
				p.getErrorStream().close();
			}
		}
		try {
			int retval = p.exitValue();
			if (retval != 0) {
				String[] args = new String[] { command,
						String.valueOf(retval) };
				LOG.b(EXEC_ERROR_RETURN, args, "", null);
			}
		} catch (IllegalThreadStateException ex) {
		}
		return 0;
	}

	/**
	 * Appends each line of a process's error stream to a buffer on its own thread.
	 */
	private static class ErrorReader extends Thread {
		private final BufferedReader r;
		private final StringBuffer err;

		ErrorReader(InputStream in, StringBuffer err) {
			this.r = new BufferedReader(new InputStreamReader(in));
			this.err = err;
		}

		/**
		 * Reads until stderr reaches end of stream and closes the reader in every case. The owner
		 * must join this thread before it reads err.
		 */
		public void run() {
			String strline;
			try {
				while ((strline = r.readLine()) != null) {
					err.append(strline).append('\n');
				}
			} catch (IOException ex) {
				LOG.a(Log.fut, null, "Cant get error stream from script");
			} finally {
				try {
					r.close();
				} catch (IOException iox) {
					LOG.a(Log.fut, null, "Cant close output stream");
				}
			}
		}
	}
}
