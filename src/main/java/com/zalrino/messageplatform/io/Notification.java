/*
 * A command from the platform that carries a version, a notification type, and opaque header and
 * body bytes. CommandEncoder writes the version, then the type's ordinal, then the header and body
 * as length-prefixed bytes.
 */
package com.zalrino.messageplatform.io;

/**
 * A push from the platform that answers no request, such as a menu click or view.
 */
public class Notification extends Command {

	private static final long serialVersionUID = -4412785003516127707L;
	/**
	 * When this is null, CommandEncoder sends CMD_VERSION instead.
	 */
	private Integer version;
	private NotificationType notificationType;
	private byte[] header;
	private byte[] body;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	@Override
	public String description() {
		// Appends the notification type to the base description.
		return super.description() + "|notification=" + notificationType;
	}
}
