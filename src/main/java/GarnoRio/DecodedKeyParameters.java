/*
 * Turns the raw byte fields of a KeyBytes into unsigned BigInteger RSA parameters, then passes the
 * password to initKeys.
 */
package GarnoRio;

import java.math.BigInteger;

class DecodedKeyParameters extends RsaKeyBase{
	
	public DecodedKeyParameters(KeyBytes keyParams, String privateKeyPassword){
	    try{
	    	// Signum 1 reads each array as an unsigned big-endian magnitude, so a leading byte of
	    	// 0x80 still gives a positive value; a null or empty field leaves the inherited field
	    	// as it was.
	    	if( (keyParams.publicExponent != null) && (keyParams.publicExponent.length > 0) )
		    	this.publicExponent = new BigInteger(1, keyParams.publicExponent);
	
	    	if( (keyParams.modulus != null) && (keyParams.modulus.length > 0) )
	    		this.modulus = new BigInteger(1, keyParams.modulus);
	    	
	    	if( (keyParams.privateExponent != null) && (keyParams.privateExponent.length > 0) )
	    		this.privateExponent = new BigInteger(1, keyParams.privateExponent);
	    	
	    	if( (keyParams.primeP != null) && (keyParams.primeP.length > 0) )
	    		this.primeP = new BigInteger(1, keyParams.primeP);
	    	
	    	if( (keyParams.primeQ != null) && (keyParams.primeQ.length > 0) )
	    		this.primeQ = new BigInteger(1, keyParams.primeQ);
	    	
	    	if( (keyParams.crtCoefficient != null) && (keyParams.crtCoefficient.length > 0) )
	    		this.crtCoefficient = new BigInteger(1, keyParams.crtCoefficient);
	    }catch (Exception ex){
	    	throw new CodedException2(280, "Error decoding key: password was incorrect.");
	    }
	    
		initKeys(privateKeyPassword);
	}
}
