/*
 * Simple XML mapping of a login reply with modulus, hash and public elements; getPublic returns
 * the element named public, held as pubEx.
 */
package com.belvelix.http;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ILLoginMsg {
	@Element
	private String modulus;
	@Element
	private String hash;
	@Element(name = "public")
	private String pubEx;

	public String getModulus() {
		return modulus;
	}

	public String getHash() {
		return hash;
	}

	public String getPublic() {
		return pubEx;
	}

	@Override
	public String toString() {
		return "ILLoginMsg [modulus=" + modulus + ", hash=" + hash + ", pubEx="
				+ pubEx + "]";
	}

}
