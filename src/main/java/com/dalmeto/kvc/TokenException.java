/*
 * Unchecked exception for failed token retrieval, built from either a plain message or a server
 * fault whose reason becomes the message.
 */
package com.dalmeto.kvc;

import com.dalmeto.kvc.gevko.request.Fault;

import java.util.Optional;

/**
 * Fehler beim Abrufen eines STS-Tokens
 */
public class TokenException extends RuntimeException {
    private final Fault fault;

    public TokenException(String msg) {
        super(msg);
        this.fault = null;
    }

    public TokenException(Fault fault) {
        super(fault.getReason().orElse("Unbekannter Fehler"));
        this.fault = fault;
    }

    /**
     * Empty when the exception was built from a plain message.
     */
    public Optional<Fault> getFault() {
        return Optional.ofNullable(fault);
    }
}
