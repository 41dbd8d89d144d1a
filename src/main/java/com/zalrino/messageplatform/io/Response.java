/*
 * Holds a reply command: an endpoint and a version copied from the request, a numeric status, and
 * raw header and body bytes. The static factories build finished replies. They copy the request id
 * so the receiver can match the reply to its request, and use status 200 with the given body for
 * success or a JSON body with an error entry for failures.
 */
package com.zalrino.messageplatform.io;

import com.zalrino.messageplatform.util.ByteStrings;
import com.zalrino.messageplatform.util.Json;

import java.util.HashMap;
import java.util.Map;

public class Response extends Command {

	private static final long serialVersionUID = 5546267639681328760L;
	
	private byte[] header;
	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}
	private String endpoint;
	private Integer version;
	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	private Integer status;
	private byte[] body;

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public Response() {
		
	}
	
	/**
	 * Requires endpoint to be set. A Response from the no-argument constructor or from error(int,
	 * int, String) has a null endpoint, so calling equals here would throw NullPointerException.
	 */
	public boolean isStockRequest(){
		return endpoint.equals(Endpoint.QUOTE.name()) || endpoint.equals(Endpoint.QUOTEDELAY.name()) || endpoint.equals(Endpoint.QUOTE_SUB.name());
	}
	
	/**
	 * Copies only the version and endpoint; the factories below set the id.
	 */
	public Response(Request request) {
		this.version = request.getVersion();
		this.endpoint = request.getEndpoint();
	}


	@Override
	public String description() {
		return "type=" + this.getType() + 
				"|id=" + this.getId() + 
				"|dev=" + this.getDeviceId() + 
				"|endpoint=" + endpoint + 
				"|status=" + status +
				"|version=" + version  + 
				"|header=" + ByteStrings.asString(header) + 
				"|body=" + ByteStrings.asString(body);
	}
	
	/**
	 * The body is the JSON text of a one-entry map whose only key is error, so the message arrives
	 * as a field the client can parse. The status is fixed at 400.
	 */
	public static Response error(Request request, String errorMessage){
		Map<String,Object> obj = new HashMap<>();
		obj.put("error", errorMessage);
		
		Response response = new Response(request);
		response.setId(request.getId());
		response.setStatus(400);
		response.setBody(ByteStrings.asBytes(Json.toJson(obj)));
		return response;
	}
	
	public static Response ok(Request request, byte[] body){
		 
		Response response = new Response(request);
		response.setId(request.getId());
		response.setStatus(200);
		response.setBody(body);
		return response;
		
	}
	
	/**
	 * Used when no Request is available. Endpoint and version therefore stay null, and the caller
	 * supplies the status.
	 */
	public static Response error(int commandId, int status, String errorMessage){
		Map<String,Object> obj = new HashMap<>();
		obj.put("error", errorMessage);
		
		Response response = new Response();
		response.setId(commandId);
		response.setStatus(status);
		response.setBody(ByteStrings.asBytes(Json.toJson(obj)));
		return response;
	}
}
