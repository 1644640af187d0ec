/*
 * Public-key RSA operations like those in AppUtils, with URL-safe Base64. decryptBase64Url and
 * decryptBase64 decode one Base64 block and run the cipher in DECRYPT_MODE with the public key, so
 * they recover data that was encrypted with the matching private key. Unlike the encrypt path,
 * they let cipher exceptions propagate. encryptSegmented mirrors AppUtils.encryptSegmented but
 * encodes each block URL-safe, without padding or wrapping. splitIntoChunks delegates to AppUtils
 * so both classes split alike.
 */
package app.adid;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA 公钥加解密工具类（Base64 编码）.
 */
public abstract class RsaCipher {

    /**
     * Takes a single URL-safe block; a "#"-joined string from encryptSegmented is not split here,
     * so the whole decoded input must form one block or doFinal fails. The bytes become text
     * through the platform default charset.
     */
    public static String decryptBase64Url(String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 构造 RSA 公钥.
        String publicKey = getModulus()
                + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey pubKey = buildPublicKey(publicKey, "65537");
        // RSA 加解密.
        String transform = "RSA/ECB/PKCS1Padding";
        Cipher cipher = Cipher.getInstance(transform);
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] binCipher = cipher.doFinal(Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        return new String(binCipher);
    }

    /**
     * Same as decryptBase64Url, but for the standard Base64 alphabet with padding allowed.
     */
    public static String decryptBase64(String encryptedStr) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // 构造 RSA 公钥.
        String publicKey = getModulus()
                + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey pubKey = buildPublicKey(publicKey, "65537");
        // RSA 加解密.
        String transform = "RSA/ECB/PKCS1Padding";
        Cipher cipher = Cipher.getInstance(transform);
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] binCipher = cipher.doFinal(Base64.decode(encryptedStr, Base64.NO_WRAP));
        return new String(binCipher);
    }

    /**
     * Must stay equal to AppUtils.getPublicKeyModulus, because callers in both classes append the
     * same trailing digits.
     */
    public static String getModulus() {
        return "11897" + "94998" + "213019" + "14185" + "9519984"
                + "56019941" + "8775" + "1589515" + "93166" + "251095" + "60414"
                + "154833" + "3489" + "29126" + "542511" + "17082" + "210488"
                + "19410" + "5324" + "342101" + "453178" + "28625801" + "071666"
                + "71387" + "58016" + "87486" + "12608" + "93726" + "330213"
                + "70666" + "9207120";
    }

    /**
     * Returns null on any failure, including input that is not decimal digits.
     */
    public static PublicKey buildPublicKey(String modulus, String exponent) {
        PublicKey pubKey = null;
        try {
            BigInteger bigIntModulus = new BigInteger(modulus);
            BigInteger bigIntPrivateExponent = new BigInteger(exponent);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            pubKey = keyFac.generatePublic(keySpec);
            return pubKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives null for null or empty data, a null key, or any caught cipher failure.
     */
    public static byte[] rsaEncrypt(byte[] data, Key pubKey) {
        if (null == data || data.length <= 0 || pubKey == null) {
            return null;
        }
        try {
            String transform = "RSA/ECB/PKCS1Padding";
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same split as in AppUtils: whole characters, at most subLength UTF-8 bytes a chunk.
     */
    public static String[] splitIntoChunks(String str, int subLength) {
        return AppUtils.splitIntoChunks(str, subLength);
    }

    public static String encryptSegmented(String inputStr) {
        // 分段加密，各段密文以 "#" 连接
        String resultS = "";
        // 构造 RSA 公钥.
        String publicKey = getModulus()
                + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897";
        PublicKey pubKey = buildPublicKey(publicKey, "65537");

        // Each chunk of at most 117 UTF-8 bytes becomes one block, within the cipher input limit.
        int subLength = 117;
        // The split counts UTF-8 bytes and each chunk is encoded in UTF-8 below, so a chunk's byte
        // size is exactly what one block receives.
        String[] temp_p = splitIntoChunks(inputStr, subLength);

        // 分段加密.
        try {
            for (String temp : temp_p) {
                if (resultS.equals("")) {
                    byte[] resultBytes = rsaEncrypt(temp.getBytes("UTF-8"), pubKey);
                    // The URL-safe form without padding can sit in a URL unescaped, and
                    // decryptBase64Url reads that same form for one block.
                    resultS = resultS + Base64.encodeToString(resultBytes,
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                } else {
                    resultS = resultS + "#";
                    byte[] resultBytes = rsaEncrypt(temp.getBytes("UTF-8"), pubKey);
                    resultS = resultS + Base64.encodeToString(resultBytes,
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                }
            }
        } catch (Exception e) {
            // A failed block gives null, as rsaEncrypt does, not the blocks appended so far.
            e.printStackTrace();
            return null;
        }
        return resultS;
    }

}
