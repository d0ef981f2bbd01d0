/*
 * Adds an Accept-Encoding: gzip header to outgoing requests, so the server may compress its reply;
 * GzipHttpResponseInterceptor undoes the compression.
 */
package com.bj.gzip;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip-compressed reply.
 */
public class GzipHttpRequestInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		// A header the caller already set is kept, so an explicit encoding choice wins.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
