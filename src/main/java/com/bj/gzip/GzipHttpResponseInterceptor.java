/*
 * Replaces a gzip-encoded response entity with a wrapper that unzips as it is read, so later
 * readers get plain bytes; responses with no entity or no gzip encoding pass through unchanged.
 */
package com.bj.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Unzips a reply sent with Content-Encoding: gzip, so that readers of the entity see plain content.
 */
public class GzipHttpResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		// A Content-Encoding header may list several codings; the first one named gzip, in any
		// case, triggers the swap and ends the scan.
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new GzipDecompressingEntity(entity));
				return;
			}
		}
	}

	/**
	 * The wrapped entity's content, unzipped; its length is unknown.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		GzipDecompressingEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException {
			// Unzipping happens lazily as the caller reads; GZIPInputStream reads the gzip header
			// when it is constructed.
			return new GZIPInputStream(super.getContent());
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			InputStream in = getContent();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}

		@Override
		public long getContentLength() {
			// The unzipped size differs from the length the wrapped entity reports, so -1 marks it
			// unknown.
			return -1;
		}

		@Override
		public Header getContentEncoding() {
			// Null so that nothing further on sees gzip again and unzips a second time.
			return null;
		}
	}
}
