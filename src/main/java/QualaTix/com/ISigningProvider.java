/*
 * Contract for an OAuth signature method: compute and verify a signature from a base string plus
 * the consumer and token secrets.
 */
package QualaTix.com;

import org.apache.http.HttpRequest;

public interface ISigningProvider 
{
	String SignatureMethod = null;
	Boolean CheckRequest(HttpRequest httpRequest);
	String ComputeSignature(String signatureBaseString, String consumerSecret,
			String tokenSecret);
	Boolean CheckSignature(String signature, String signatureBaseString,
			String consumerSecret, String tokenSecret);
}
