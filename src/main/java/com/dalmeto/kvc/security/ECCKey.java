/*
 * Generates elliptic-curve key pairs through the Bouncy Castle provider, either on the curve named
 * by Consts.EC_NAMED_CURVE or on a curve the caller names, with both public methods delegating to
 * makeKeys.
 */
package com.dalmeto.kvc.security;

import com.dalmeto.kvc.constants.Consts;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse erzeugt ECC-Schlüsselpaare, standardmäßig auf der Kurve brainpoolp384t1.
 *
 */
public class ECCKey {
	
	protected static final Logger LOG = LoggerFactory.getLogger(ECCKey.class);


    public KeyPair createKeys(){
    	
    	return makeKeys(Consts.EC_NAMED_CURVE);
    }
    
    public KeyPair createKeys(String curve) {
    	
    	return makeKeys(curve);
    }

    private KeyPair makeKeys(String namedCurve) {
    	
    	// Runs on every call; Security.addProvider ignores a provider that is already installed,
    	// so repeated calls do not register it twice.
    	Security.addProvider(new BouncyCastleProvider());
    	
    	KeyPair pair = null;
    	ECNamedCurveParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec(namedCurve);
    	
    	try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDSA", "BC");
			keyGen.initialize(parameterSpec, new SecureRandom());
			pair = keyGen.generateKeyPair();
			
		} catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
			LOG.error("ECC Schlüsselpaar konnte nicht erstellt werden. {}", e.getMessage());
		}
        
        // Null when one of the caught exceptions occurred, since the error is only logged; callers
        // must check for null.
        return pair;
    }
}
