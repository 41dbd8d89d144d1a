/*
 * Builds Requests for platform endpoints: each factory fills a map or list, and create turns it
 * into JSON bytes under the endpoint's name. CommandEncoder writes the version, user id, access
 * token, endpoint, header and body. MessageClient keeps a pending entry for each Request id until
 * the matching Response arrives.
 */
package com.zalrino.messageplatform.io;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.util.ByteStrings;
import com.zalrino.messageplatform.util.Json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call to one platform endpoint with a JSON body. The Response carries the same id.
 */
public class Request extends Command {

	private static final long serialVersionUID = -1839393012947361283L;
	/**
	 * Starts at CMD_VERSION, so a Request sent without setVersion carries the current command
	 * version.
	 */
	private Integer version = CMD_VERSION;
	private Long userId;
	private String accessToken;
	private String endpoint;
	private byte[] header;
	private byte[] body;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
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
		// The body is rendered as a string, so the description shows its JSON text.
		return super.description() + "|endpoint=" + endpoint + "|version=" + version + "|body=" + ByteStrings.asString(body);
	}

	/**
	 * The endpoint travels as its enum name, for example GET_MESSAGES, and the body as the bytes
	 * of its JSON text. userId, the access token and the header stay null until they are set.
	 */
	private static Request create(Endpoint endpoint, Object body) {
		Request request = new Request();
		request.setEndpoint(endpoint.name());
		request.setBody(ByteStrings.asBytes(Json.toJson(body)));
		return request;
	}

	/**
	 * A null since or until leaves that end open.
	 */
	public static Request getMessages(long targetId, boolean targetGroup, int limit, Long since, Long until) {
		Map<String, Object> body = new HashMap<>();
		body.put("targetId", targetId);
		body.put("targetGroup", targetGroup);
		body.put("limit", limit);
		// A null since or until is still put into the map, as a key with a null value.
		body.put("since", since);
		body.put("until", until);
		return create(Endpoint.GET_MESSAGES, body);
	}

	public static Request sendMessages(List<Message> messages) {
		// The message list itself becomes the JSON body, with no wrapping object.
		return create(Endpoint.SEND_MESSAGES, messages);
	}

	public static Request sendReceipts(List<Long> messageIds, String clientId) {
		Map<String, Object> body = new HashMap<>();
		body.put("messageIds", messageIds);
		body.put("clientId", clientId);
		return create(Endpoint.SEND_RECEIPTS, body);
	}

	public static Request getUserMenu(long userId) {
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		return create(Endpoint.GET_USER_MENU, body);
	}

	public static Request clickMenu(long userId, String menuItemId) {
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		body.put("menuItemId", menuItemId);
		return create(Endpoint.CLICK_MENU, body);
	}

	public static Request getQuotesSub(String symbols, int index) {
		return stockRequest(Endpoint.QUOTE_SUB, symbols, index);
	}

	public static Request cancelQuotesSub(String symbols, int index) {
		return stockRequest(Endpoint.QUOTE_CANCEL, symbols, index);
	}

	public static Request getPankouSub(String symbol, int index) {
		return stockRequest(Endpoint.PANKOU_SUB, symbol, index);
	}

	public static Request cancelPankouSub(String symbol, int index) {
		return stockRequest(Endpoint.PANKOU_CANCEL, symbol, index);
	}

	/**
	 * Shared by the four quote and pankou calls, which differ only in endpoint; symbols is passed
	 * through as one string.
	 */
	private static Request stockRequest(Endpoint endpoint, String symbols, int index) {
		Map<String, Object> body = new HashMap<>();
		body.put("symbols", symbols);
		body.put("index", index);
		return create(endpoint, body);
	}
}
