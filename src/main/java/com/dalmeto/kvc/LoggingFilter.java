package com.dalmeto.kvc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;

import org.slf4j.Logger;

/**
 * Protokolliert jede Anfrage und jede Antwort eines JAX-RS Clients auf Debug-Ebene: Methode, URI,
 * Header und Status, bei printEntity auch den Inhalt.
 */
public class LoggingFilter implements ClientRequestFilter, ClientResponseFilter {

	private final Logger logger;
	private final boolean printEntity;

	public LoggingFilter(Logger logger, boolean printEntity) {
		this.logger = logger;
		this.printEntity = printEntity;
	}

	@Override
	public void filter(ClientRequestContext request) throws IOException {
		logger.debug("Anfrage: {} {} Header: {}", request.getMethod(), request.getUri(), request.getStringHeaders());
		if (printEntity && request.hasEntity()) {
			logger.debug("Anfrage-Inhalt: {}", request.getEntity());
		}
	}

	@Override
	public void filter(ClientRequestContext request, ClientResponseContext response) throws IOException {
		logger.debug("Antwort: {} {} Status: {} Header: {}", request.getMethod(), request.getUri(), response.getStatus(),
				response.getHeaders());
		if (printEntity && response.hasEntity()) {
			// Der Inhalt wird gelesen und für den Aufrufer wieder bereitgestellt.
			byte[] entity = response.getEntityStream().readAllBytes();
			response.setEntityStream(new ByteArrayInputStream(entity));
			logger.debug("Antwort-Inhalt: {}", new String(entity, StandardCharsets.UTF_8));
		}
	}
}
