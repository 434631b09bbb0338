package com.melrelix.android;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RootShell {
	/**
	 * Runs all commands in one shell session and returns its exit status; returns -1 or 255 when
	 * starting or feeding the shell throws.
	 */
	public static int runCommand(RootMode type, String... commands) {
		Process process = null;
		try {
			// Any mode other than NONROOT selects su.
			String shell = RootMode.NONROOT.equals(type) ? "sh" : "su";
			process = new ProcessBuilder()
					.command(shell)
					.redirectErrorStream(true) // Enable to
												// redirectErr
					.start();
			DataOutputStream os = new DataOutputStream(
					process.getOutputStream());
			String tag = "runCommandOnce";
			LogUtil.info(tag, "type:"+type.toString());
			LogUtil.info(tag, "process:"+process.toString());
			for (String command : commands) {
				os.writeBytes(command + "\n");
			}
			// The trailing exit ends the shell, so waitFor returns instead of waiting on open
			// input.
			os.writeBytes("exit\n");
			os.flush();
			// The merged output is read to its end, so the shell never blocks on a full pipe.
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
			int ret = process.waitFor();
			LogUtil.info(tag, "ret:"+ret); // 0:suc 1:err
			return ret;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return 255;
		} catch (Exception e) {
			e.printStackTrace();
			return 255;
		} finally {
			// process stays null when the shell could not be started
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Shorthand that always runs without root.
	 */
	public static int runCommand(String... commands) {
		return RootShell.runCommand(RootMode.NONROOT, commands);
	}
}
