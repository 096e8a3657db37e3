/*
 * Wraps one JSch session for a HostConfig: connect opens a new session with the host's user,
 * address and SSH port, using the config as UserInfo for the password, and the other methods test,
 * hand out or close that session. The session lives only in memory.
 */
package info.zendevio.android.raspi.options;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class SessionHolder {
	private HostConfig config;
	private Session session;
	private boolean strictHostKeyChecking = false;
	private int timeout = 10000;

	SessionHolder(HostConfig pConfig) {
		config = pConfig;
	}

	public void setStrictHostKeyChecking(boolean pStrictHostKeyChecking) {
		strictHostKeyChecking = pStrictHostKeyChecking;
	}

	public void connect() throws JSchException {
		session = HostConfigStore.getJsch().getSession(config.getUser(), config.getHost(), config.getSshPort());

		// This local variable hides the config field, so the UserInfo line below must use
		// this.config.
		java.util.Properties config = new java.util.Properties();
		config.put("StrictHostKeyChecking", strictHostKeyChecking ? "yes" : "no");
		session.setConfig(config);

		session.setUserInfo(this.config);

		// JSch takes the timeout in milliseconds, so 10000 is ten seconds.
		session.setTimeout(timeout);
		// The session is stored before connect runs, so after a failed connect it stays set while
		// isConnected reports false.
		session.connect();
	}

	public boolean isConnected() {
		if (session != null) {
			if (session.isConnected()) {
				return true;
			}
			return false;
		}
		return false;
	}

	public Session getSession() throws Exception {
		if (session == null) {
			// Callers must connect first; an unset or dropped session throws instead of being
			// reopened.
			throw new Exception("no session");
		}
		if (session.isConnected() == false) {
			throw new Exception("session is down");
		}
		return session;
	}

	public void disconnect() {
		if (session != null) {
			if (session.isConnected()) session.disconnect();
			session = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (session != null) session.disconnect();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (session != null) {
			buffer.append("jschSession="); //$NON-NLS-1$
			buffer.append(session.isConnected());
		}
		return buffer.toString();
	}

}
