// Stand-in for a Raspberry Pi reached over SSH: an Apache MINA SSHD server on 127.0.0.1 with password login,
// exec and shell through /bin/sh in a home folder (also their HOME), scp and sftp rooted there. Commands really
// run on this machine; <home>/.pi-bin comes first on PATH with fake sudo, reboot, halt, shutdown and poweroff.
package stubs.raspi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class PiServer {
	private final String user;
	private final String password;
	private final String sudoPassword;
	private final File home;
	private SshServer server;

	public PiServer(String user, String password, String sudoPassword, File home) {
		this.user = user;
		this.password = password;
		this.sudoPassword = sudoPassword;
		this.home = home.getAbsoluteFile();
	}

	public void start(int port) throws IOException {
		File bin = new File(home, ".pi-bin");
		bin.mkdirs();
		// Unlike sudo, which prompts on the terminal when -S is absent, this one checks no
		// password then; with -S it reads one stdin line and runs the command, as the same user,
		// only if that line equals sudoPassword.
		script(new File(bin, "sudo"), "if [ \"$1\" = \"-S\" ]; then\n  shift\n  read -r p\n"
				+ "  if [ \"$p\" != " + q(sudoPassword) + " ]; then echo \"Sorry, try again.\" >&2; exit 1; fi\nfi\n"
				+ "exec \"$@\"\n");
		// None of these stops the machine: each one prints "<name> requested" and appends that
		// line to .pi-log in home.
		for (String name : new String[] { "reboot", "halt", "shutdown", "poweroff" }) {
			script(new File(bin, name), "echo \"" + name + " requested\"\necho \"" + name + " requested\" >> "
					+ q(new File(home, ".pi-log").getPath()) + "\n");
		}
		String prefix = "PATH=" + q(bin.getPath()) + ":\"$PATH\"; HOME=" + q(home.getPath())
				+ "; export PATH HOME; cd \"$HOME\" || exit 1\n";
		CommandFactory exec = (channel, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", prefix + cmd)
				.createShell(channel);
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(home, ".pi-hostkey").toPath()));
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setCommandFactory(new ScpCommandFactory.Builder().withDelegate(exec).build());
		server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-c", prefix + "exec /bin/sh -i 2>&1"));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		server.start();
	}

	public int getPort() {
		return server.getPort();
	}

	public void stop() throws IOException {
		if (server != null) {
			server.stop(true);
		}
	}

	public File getHome() {
		return home;
	}

	private static String q(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	private static void script(File f, String body) throws IOException {
		Files.write(f.toPath(), ("#!/bin/sh\n" + body).getBytes(StandardCharsets.UTF_8));
		f.setExecutable(true);
	}

	public static void main(String[] args) throws Exception {
		String sudo = args.length > 3 ? args[3] : args[2];
		File home = args.length > 4 ? new File(args[4]) : Files.createTempDirectory("pi-home").toFile();
		PiServer pi = new PiServer(args[1], args[2], sudo, home);
		pi.start(Integer.parseInt(args[0]));
		System.out.println("Pi stand-in on 127.0.0.1 port " + pi.getPort() + ", home " + pi.getHome());
		Thread.currentThread().join();
	}
}
