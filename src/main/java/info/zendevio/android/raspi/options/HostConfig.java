/*
 * Holds one SSH host entry: name, address, user, Base64-encoded login and sudo passwords, and SSH,
 * web and motion ports with defaults for empty input. It acts as the JSch UserInfo, handing the
 * decoded password to the library and declining yes/no questions, and creates its SessionHolder
 * lazily on the first getSession call. toSharedString writes the comma-separated record that
 * HostConfigStore parses back into a config.
 */
package info.zendevio.android.raspi.options;

import android.util.Base64;

import com.jcraft.jsch.UserInfo;

import java.io.Serializable;

/**
 * Host Definition for SSH Access. Instances are added
 * to the config repository. Config-bound values and actions
 * are centralized here.
 */
public class HostConfig implements UserInfo, Serializable {

	private String host;
	private String user;
	private String password;
	private String sudoPassword;
	private String name;
	private int sshPort;
	private int webPort;
	private int motionPort;
	private SessionHolder session;

	/**
	 * Name and host are checked first and throw on empty text; passwords arrive as plain text and
	 * are encoded by their setters, and ports arrive as strings.
	 */
	public HostConfig(String pName, String pHost, String pUser, String pPassword, String pSudoPassword, String pWebPort, String pSshPort, String pMotionPort) throws Exception {
		setName(pName);
		setHost(pHost);
		setUser(pUser);
		setPassword(pPassword);
		setSudoPassword(pSudoPassword);
		setWebPort(pWebPort);
		setSshPort(pSshPort);
		setMotionPort(pMotionPort);

		session = null;
	}

	private void setMotionPort(String pMotionPort) {
		// Empty text or "4444" gives 8081; any other text must parse as an int or
		// NumberFormatException is thrown.
		if ((pMotionPort.equals("")) || (pMotionPort.equals(String.valueOf(4444)))) {
			motionPort = 8081;
		}
		else {
			motionPort = Integer.parseInt(pMotionPort);
		}
	}

	private void setSshPort(String pSshPort) {
		// Empty text gives 22; anything else must parse as an int.
		if (pSshPort.equals("")) {
			sshPort = 22;
		}
		else {
			sshPort = Integer.parseInt(pSshPort);
		}
	}

	private void setWebPort(String pWebPort) {
		// Empty text gives 80; anything else must parse as an int.
		if (pWebPort.equals("")) {
			webPort = 80;
		}
		else {
			webPort = Integer.parseInt(pWebPort);
		}
	}

	public void setSession(SessionHolder pSession) {
		session = pSession;
	}
	
	public String toSharedString(boolean pExternal) {
		final String separator = ", ";
		StringBuffer buffer = new StringBuffer();
		// Record layout is BOR, name, host, user, password, sudo password, ssh port, web port,
		// motion port, EOR, for example "BOR, pi, host1, pi, , , 22, 80, 8081, EOR" when pExternal
		// is false.
		buffer.append("BOR");
		buffer.append(separator);
		buffer.append(name); 
		buffer.append(separator); 
		buffer.append(host); 
		buffer.append(separator); 
		buffer.append(user); 
		buffer.append(separator); 
		// Passwords are written still Base64-encoded and only for an external share; otherwise
		// both fields are empty, but their separators keep the field count at ten.
		if (pExternal) {
			buffer.append(password); 
			buffer.append(separator); 
			buffer.append(sudoPassword); 
		}
		else {
			buffer.append(""); 
			buffer.append(separator); 
			buffer.append(""); 
		}
		buffer.append(separator); 
		buffer.append(sshPort);
		buffer.append(separator); 
		buffer.append(webPort);
		buffer.append(separator); 
		buffer.append(motionPort);
		buffer.append(separator); 
		buffer.append("EOR");
		return buffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#getPassphrase()
	 */
	@Override
	public String getPassphrase() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#promptPassphrase(java.lang.String)
	 */
	@Override
	public boolean promptPassphrase(String pMessage) {
		// Returning true for the passphrase and password prompts lets JSch go on and read
		// getPassphrase or getPassword.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#getPassword()
	 */
	@Override
	public String getPassword() {
		return decodePassword();
	}

	public String decodePassword() {
		// Empty text is kept unencoded and returned as is; otherwise the Base64 text is decoded
		// into a String with the platform default charset.
		if (password.equals("")) return password;
		return new String(Base64.decode(password, Base64.NO_WRAP)); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#promptPassword(java.lang.String)
	 */
	@Override
	public boolean promptPassword(String pMessage) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#promptYesNo(java.lang.String)
	 */
	@Override
	public boolean promptYesNo(String pMessage) {
		// Declines every yes/no question JSch asks.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jcraft.jsch.UserInfo#showMessage(java.lang.String)
	 */
	@Override
	public void showMessage(String pMessage) {
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public void setName(String pName) throws Exception {
		if (pName.equals("")) throw new Exception("Name may not be empty");
		name = pName;
	}

	public void setHost(String pHost) throws Exception {
		if (pHost.equals("")) throw new Exception("Host may not be empty");
		host = pHost;
	}

	public void setUser(String pUser) {
		user = pUser;
	}

	public void setPassword(String pPassword) {
		if (! pPassword.equals("")) {
			// Encodes the platform default charset bytes with NO_WRAP, so the stored text has no
			// line breaks; "pi" becomes "cGk=".
			password = Base64.encodeToString(pPassword.getBytes(), Base64.NO_WRAP); //$NON-NLS-1$
		}
		else password = pPassword;
	}
	
	public boolean hasSudoPassword() {
		return ! sudoPassword.equals("");
	}

	public String decodeSudoPassword() {
		if (sudoPassword.equals("")) return sudoPassword;
		return new String(Base64.decode(sudoPassword, Base64.NO_WRAP)); //$NON-NLS-1$
	}

	public void setSudoPassword(String pSudoPassword) {
		if (! pSudoPassword.equals("")) {
			sudoPassword = Base64.encodeToString(pSudoPassword.getBytes(), Base64.NO_WRAP); //$NON-NLS-1$
		}
		else sudoPassword = pSudoPassword;
	}


	public int getSshPort() {
		return sshPort;
	}

	public int getWebPort() {
		return webPort;
	}

	public int getMotionPort() {
		return motionPort;
	}


	
	
	
	public SessionHolder getSession() {
		// The holder is made on first use and kept until clearSession or setSession replaces it.
		if (session == null) {
			session = new SessionHolder(this);
		}
		return session;
	}

	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("name="); //$NON-NLS-1$
		buffer.append(name);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("host="); //$NON-NLS-1$
		buffer.append(host);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("user="); //$NON-NLS-1$
		buffer.append(user);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("pass="); //$NON-NLS-1$
		buffer.append(password);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("sudo="); //$NON-NLS-1$
		buffer.append(sudoPassword);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("sshPort="); //$NON-NLS-1$
		buffer.append(sshPort);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("webPort="); //$NON-NLS-1$
		buffer.append(webPort);
		buffer.append(", "); //$NON-NLS-1$
		buffer.append("motionPort="); //$NON-NLS-1$
		buffer.append(motionPort);
		buffer.append(", "); //$NON-NLS-1$
		// The session part is added only when a holder exists, and it is empty text when that
		// holder has no JSch session.
		if (session != null) buffer.append(session.toString());

		return buffer.toString();
	}

	public void clearSession() {
		session = null;		
	}

	public void setEncodedPassword(String pEncodedPassword) {
		// Takes text that is already Base64-encoded, as read from a shared record, and stores it
		// without encoding it again.
		password = pEncodedPassword;
	}
	
	public void setEncodedSudoPassword(String pEncodedPassword) {
		sudoPassword = pEncodedPassword;
	}

}
