/*
 * Unchecked exception that the keystore wrapper throws in place of checked KeyStore, IO and
 * certificate exceptions; its constructors only pass message, cause and the suppression and
 * stack-trace flags on to RuntimeException.
 */
package com.dalmeto.kvc.security;

/**
 * Keystore Exception
 */
public class KVKeystoreException extends RuntimeException {

        public KVKeystoreException() {
        }

        public KVKeystoreException(String message) {
            super(message);
        }

        public KVKeystoreException(String message, Throwable cause) {
            super(message, cause);
        }

        public KVKeystoreException(Throwable cause) {
            super(cause);
        }

        public KVKeystoreException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }


}
