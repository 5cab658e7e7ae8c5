/*
 * A serializable consent record. It links a client portfolio to remote-signing tokens and URLs, an
 * array of item ids, and the signer's contact and identity fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ClientPortfolioConsentPO implements Serializable
{
	public int id;
	public String remoteSigningToken;
	public String remoteSigningUrl;
	public String signatureUrl;
	public int clientPortfolioId;
	public int type = 1;
	public int[] items;

	public String name;
	public int phoneCountryCode;
	public String phoneNum;
	public String email;
	public String nric;
	public String passportNum;
}
