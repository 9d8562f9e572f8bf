/*
 * Tags each request's log lines through the MDC. doFilter adds the context path and a fresh random
 * UUID before passing the request on and removes both afterwards. The class is a singleton, as
 * Guice servlet filters must be; init and destroy do nothing.
 */
package renretia.log;

import com.google.inject.Singleton;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Puts the context path and a new request id into the MDC for the length of each request.
 */
@Singleton
public class LoggerFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The cast assumes an HTTP request; any other kind throws ClassCastException before the
		// chain runs.
		MdcKeys.addToMdc(MdcKeys.CONTEXT_PATH.getMdcKey(), ((HttpServletRequest) request).getContextPath());
		MdcKeys.addToMdc(MdcKeys.REQUEST_ID.getMdcKey(), UUID.randomUUID().toString());
		try {
			chain.doFilter(request, response);
		} finally {
			// Runs even when the chain throws, so a pooled thread does not carry these keys into
			// its next request.
			MdcKeys.removeFromMdc(MdcKeys.CONTEXT_PATH.getMdcKey());
			MdcKeys.removeFromMdc(MdcKeys.REQUEST_ID.getMdcKey());
		}
	}

	@Override
	public void destroy() {
	}

}
