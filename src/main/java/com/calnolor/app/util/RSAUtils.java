/*
 * Encrypts a string with an RSA public key. buildPublicKey turns decimal modulus and exponent
 * strings into an RSAPublicKey; encrypt splits the message bytes into chunks that fit PKCS#1 v1.5
 * padding, encrypts each on its own and joins the uppercase hex of every ciphertext block. The
 * result is a plain concatenation, so the receiver has to split it into modulus-sized blocks
 * before decrypting.
 */
package com.calnolor.app.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
	private static String bytesToHex(byte[] b) {
		   char hexDigit[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		   StringBuffer buf=new StringBuffer();
		   for (int j=0;j<b.length;j++) {
		      // Takes the high then the low nibble of each byte, e.g. 0x3C gives "3C"; masking
		      // before shifting keeps negative bytes in the 0 to 15 range.
		      buf.append(hexDigit[(b[j]&0x0f0)>>4]);
		      buf.append(hexDigit[b[j]&0x0f]);
		        }
		         return buf.toString();
		      }

	private static RSAPublicKey buildPublicKey(String modulusTemp,String exponentTemp){
		RSAPublicKey pubKey = null;
		 try
		    {
		       // 模
		       BigInteger modulus = new BigInteger(modulusTemp);
		       // 公钥指数
		       BigInteger public_exponent = new BigInteger(exponentTemp);
		 
		       KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		       RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,public_exponent);
		       // Any parse or key error is printed and null is returned to the caller.
		       pubKey  = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		 
		    } catch (Exception e)
		    {
		    	e.printStackTrace();
		    }
		    return pubKey;

	}
	
	public static String encrypt(String msg,String modulus,String exponent) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		String outStr="";
		//超过单次可加密长度时分段加密
		//实例化公钥
	    int modLen = 0;
	    RSAPublicKey pubKey = buildPublicKey(modulus,exponent);
	    // Each doFinal call yields one ciphertext block as long as the modulus, e.g. 128 bytes for
	    // a 1024-bit key.
	    Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, pubKey);
	     // Bit length divided by 8, e.g. 1024 bits gives 128 bytes, so chunks hold 117 bytes.
	     modLen = pubKey.getModulus().bitLength()/8;
	    //每次加密的字节数，不能超过密钥的长度值减去11
	    int chunkSize = modLen - 11;
	    int partialChunk = 0;
	   
	    int copySize;
	    // getBytes uses the platform default charset, UTF-8 on Android, so chunks are counted in
	    // bytes and may split a multi-byte character.
	    byte[] msgBytes = msg.getBytes();
	    int msgLen = msgBytes.length;
	    //计算分段数
	    if((msgLen%chunkSize)!=0){
	    	// A remainder adds one shorter final chunk, e.g. 300 bytes with 117-byte chunks gives
	    	// two full chunks plus 66 bytes, three in all.
	    	partialChunk = 1;
	    }
	   byte[][] chunks = new byte[msgLen / chunkSize + partialChunk][];
	    //对数据分段加密
	    for(int i=0;i< msgLen / chunkSize + partialChunk;i++){
	      if(i==msgLen / chunkSize + partialChunk-1 && partialChunk == 1){
	    	  copySize = msgLen%chunkSize;
	    	  chunks[i] =Arrays.copyOfRange(msgBytes,i*chunkSize,i*chunkSize+copySize);
	      }else{
	    	  copySize = chunkSize;
	    	  chunks[i] =Arrays.copyOfRange(msgBytes,i*chunkSize,i*chunkSize+copySize);
	      }
	      
	    }
	   
	     for(byte[] chunk:chunks){
	     	// Each 128-byte block becomes 256 hex characters, so the three-chunk example yields
	     	// 768 characters; an empty message gives no chunks and an empty string.
	     	outStr = outStr + bytesToHex(cipher.doFinal(chunk));
	     }
	     
	     return outStr;
	}
	
	
}
