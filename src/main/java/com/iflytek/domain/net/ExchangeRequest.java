/*
 * Builds the key-exchange request, whose whole POST body is an RSA-encrypted blob. The constructor
 * picks a random 16-character name, stores it in the shared ExpiringValue singleton, and packs it
 * with the app secret and a fresh salt into that blob. SignedMultipartRequest later uses the same
 * stored name as the AES key for its data part, so a signed request encrypts with whatever name
 * the latest exchange left there. Replies go through ExchangeParser into an ExchangeResult.
 */
package com.iflytek.domain.net;

import android.content.Context;

import com.iflytek.common.util.RandomUtil;
import com.iflytek.network.http.HttpRequest;
import com.iflytek.network.http.HttpResponse;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.ResourceIds.AdResourceIds;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.ExpiringValue;
import com.iflytek.domain.crypto.Crypto;

import java.io.InputStream;

public class ExchangeRequest extends HttpRequest
{

	private byte[] keyBlob;

	public ExchangeRequest(Context context, HttpResponseListener listener)
	{
		super(SignedMultipartRequest.buildUrl("exchange", null), listener,
				"exchange");

		// randomString must return at least 16 characters, or substring throws here.
		String name = RandomUtil.randomString()
				.substring(0, 16);

		ExpiringValue.getInstance().name = name;

		// Any failure is only printed; keyBlob then stays null and getBody returns null.
		try
		{
			keyBlob = buildKeyBlob(context, name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Packs name, app key length, app key, salt and the AES-encrypted salt,
	 * then encrypts the whole block with the bundled RSA public key.
	 */
	public static byte[] buildKeyBlob(Context context, String name) throws Exception
	{
		byte[] nameBytes = name.getBytes("UTF-8");
		byte[] appKeyBytes = ApiConstants.apiSecret.getBytes("UTF-8");
		byte[] saltBytes = RandomUtil.randomString()
				.getBytes("UTF-8");

		byte[] passMagicBytes = Crypto.encryptAes(name, saltBytes);

		// The +1 is the single byte that holds the app key length. With a 16-byte name, that byte
		// sits at index 16 and the key starts at index 17.
		int len = nameBytes.length + appKeyBytes.length + 1
				+ saltBytes.length + passMagicBytes.length;

		byte[] data = new byte[len];
		System.arraycopy(nameBytes, 0, data, 0, nameBytes.length);
		// The byte cast keeps only the low 8 bits of the key length.
		data[nameBytes.length] = (byte) appKeyBytes.length;

		System.arraycopy(appKeyBytes, 0, data, nameBytes.length + 1,
				appKeyBytes.length);

		// The salt goes right after the key, and the AES output of the salt, keyed by name, goes
		// last, so the blob ends with both the plain and the encrypted salt.
		System.arraycopy(saltBytes, 0, data, nameBytes.length + 1
				+ appKeyBytes.length, saltBytes.length);

		System.arraycopy(passMagicBytes, 0, data, nameBytes.length + 1
				+ appKeyBytes.length + saltBytes.length, passMagicBytes.length);

		InputStream publicKey = context.getResources()
				.openRawResource(AdResourceIds.adsring);

		byte[] encryptedData = Crypto.encryptRsa(data, publicKey);

		publicKey.close();

		return encryptedData;
	}

	@Override
	public byte[] getBody()
	{

		return keyBlob;
	}

	@Override
	public HttpResponse createResponse()
	{
		return new ExchangeResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse> createParser()
	{
		return new ExchangeParser();
	}

}
