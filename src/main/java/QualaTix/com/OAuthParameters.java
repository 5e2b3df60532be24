/*
 * Collects OAuth protocol values in public fields plus free-form AdditionalParameters, and
 * serializes them either as the sorted, encoded string used for signing or as a query string. Both
 * serializers first call FillParameters, which copies the current field values into the private
 * parameters map under their oauth_ names, so field changes made between calls are picked up. Null
 * values are skipped. Additional parameters are always appended and are not subject to the
 * exclusion list.
 */
package QualaTix.com;

import java.util.Arrays;
import java.util.HashMap;

public class OAuthParameters 
{
	private HashMap<String, String> parameters=new HashMap<String, String>();
	
	public String Callback=null;
	public String ConsumerKey=null;
	public String Nonce = null;
	public String Realm = null;
	public String Signature = null;
	public String SignatureMethod = null;
	public String Timestamp = null;
	public String Token = null;
	public String TokenSecret = null;
	public String Version = null;
	public String Verifier = null;

	public HashMap<String, String> AdditionalParameters = new HashMap<String, String>();
	
	public String ToNormalizedString(String... excludedParameters){
		final String equals="=";
		final String ampersand="&";
		
		HashMap<String, String> params = new HashMap<String, String>();
		FillParameters();

		for (Object key:parameters.keySet().toArray()) {
			// Null fields are dropped, and keys are compared against excludedParameters before
			// they are encoded.
			if(parameters.get(key)!=null)
				if (!IsExistInStringArray(key.toString(),excludedParameters)) 
						params.put(Rfc3986.Encode(key.toString()),Rfc3986.Encode(parameters.get(key)));
		}

		// Additional parameters bypass the exclusions and replace any standard entry with the same
		// encoded key.
		for (Object key : AdditionalParameters.keySet().toArray()) {
			params.put(Rfc3986.Encode(key.toString()),Rfc3986.Encode(AdditionalParameters.get(key)));
		}
		
		Object[] key=params.keySet().toArray();
		// Sorts by encoded key in natural string order, e.g. oauth_nonce before oauth_timestamp,
		// so the output does not depend on HashMap order.
		Arrays.sort(key);		 
		
		boolean first = true;
		StringBuilder parms=new StringBuilder();
		for (Object it : key) {
			if (first)
				first = false;
			else
				parms.append(ampersand);
			parms.append(it).append(equals).append(params.get(it));
		}
		return parms.toString();
	}
	
	public String ToQueryStringFormat() {
		// Realm and token secret never appear in the query string. Unlike in ToNormalizedString,
		// entries keep HashMap order.
		String[] excludedParameters={Constants.RealmParameter,Constants.TokenSecretParameter};
		StringBuilder queryString = new StringBuilder();
		boolean first = true;
		FillParameters();

		for (Object key : parameters.keySet().toArray()) 
		{
			if(parameters.get(key)!=null)
				if (!IsExistInStringArray(key.toString(),excludedParameters)) 
				{
					EncodeHeaderValue(queryString, key.toString(), parameters.get(key),first ? null : "&", false);
					first = false;
				}
		}

		for (Object key: AdditionalParameters.keySet().toArray()) 
		{
			EncodeHeaderValue(queryString, key.toString(), AdditionalParameters.get(key),
					first ? null : "&", false);
			first = false;
		}
		return queryString.toString();
	}
	
	private void FillParameters() {
		parameters.put(Constants.CallbackParameter, Callback);
		parameters.put(Constants.ConsumerKeyParameter, ConsumerKey);
		parameters.put(Constants.NonceParameter, Nonce);
		parameters.put(Constants.RealmParameter, Realm);
		parameters.put(Constants.SignatureParameter, Signature);
		parameters.put(Constants.SignatureMethodParameter, SignatureMethod);
		parameters.put(Constants.TimestampParameter, Timestamp);
		parameters.put(Constants.TokenParameter, Token);
		parameters.put(Constants.TokenSecretParameter, TokenSecret);
		parameters.put(Constants.VersionParameter, Version);
		parameters.put(Constants.VerifierParameter, Verifier);
	}

	private static void EncodeHeaderValue(StringBuilder buffer, String key,
			String value, String separator, boolean quote) {
		if (separator != null)
			buffer.append(separator);
		buffer.append(Rfc3986.Encode(key));
		buffer.append("=");
		if (quote)
			buffer.append('"');
		buffer.append(Rfc3986.Encode(value));
		if (quote)
			buffer.append('"');
	}
	/**
	 * Linear exact-match scan; an empty array never matches.
	 */
	public  boolean IsExistInStringArray(String key,String[] array){
		boolean flag=false;
		for(int i=0;i<array.length;i++){
			if(array[i].equals(key)){
				flag=true;
				break;
			}
		}
		return flag;
	}
}
