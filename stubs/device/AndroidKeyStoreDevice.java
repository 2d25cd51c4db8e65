// Stand-in for the Android keystore, a device that Robolectric does not have: JCA providers named "AndroidKeyStore"
// (KeyStore, AES KeyGenerator and RSA KeyPairGenerator taking KeyGenParameterSpec) and "AndroidKeyStoreBCWorkaround"
// (the RSA unwrap ciphers), keeping the keys in memory. There is no StrongBox: asking for one fails as on a device
// without it. The host's side (the start, the tests) calls register().
package device;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * register adds two providers whose services name the nested classes, and all parts share the
 * static KEYS map: the generators put each new key under the alias from the KeyGenParameterSpec,
 * Store reads, lists and deletes entries there, and the RSA ciphers pass all work to a SunJCE
 * cipher of the same transformation. register adds nothing once an AndroidKeyStore provider
 * exists.
 */
public final class AndroidKeyStoreDevice {
    /** The keys the device holds, by alias. */
    public static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public static synchronized void register() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider store = new Provider("AndroidKeyStore", "1.0", "Android keystore stand-in") {};
            store.put("KeyStore.AndroidKeyStore", Store.class.getName());
            store.put("KeyGenerator.AES", AesGenerator.class.getName());
            store.put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
            Security.addProvider(store);
            Provider workaround = new Provider("AndroidKeyStoreBCWorkaround", "1.0", "Android keystore ciphers stand-in") {};
            workaround.put("Cipher.RSA/ECB/PKCS1Padding", Pkcs1.class.getName());
            workaround.put("Cipher.RSA/ECB/OAEPPadding", Oaep.class.getName());
            Security.addProvider(workaround);
        }
    }

    static String aliasOf(AlgorithmParameterSpec params) throws java.security.InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        }
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        if (spec.isStrongBoxBacked()) {
            throw new StrongBoxUnavailableException();
        }
        return spec.getKeystoreAlias();
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * This hands back the stored key itself, raw bytes included, whereas keys from a device's
         * keystore don't expose their material and give null from getEncoded.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        /**
         * No certificate is kept, so this is null even for an RSA alias, whereas on a device a
         * generated key pair's alias has a self-signed certificate holding its public key.
         */
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) { throw new IllegalStateException("KeyGenParameterSpec required"); }
        @Override protected void engineInit(int keysize, SecureRandom r) { throw new IllegalStateException("KeyGenParameterSpec required"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) throws java.security.InvalidAlgorithmParameterException {
            alias = aliasOf(params);
            int wanted = ((KeyGenParameterSpec) params).getKeySize();
            size = wanted > 0 ? wanted : 256;
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) { throw new IllegalStateException("KeyGenParameterSpec required"); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidAlgorithmParameterException {
            alias = aliasOf(params);
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // The spec's key size is ignored and the pair is always 2048-bit, whereas the
                // keystore makes the size the spec asks for.
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(alias, pair.getPrivate());
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new java.security.ProviderException(e);
            }
        }
    }

    /** The unwrap ciphers: the platform's RSA cipher over the key the device holds. */
    public abstract static class RsaCipher extends CipherSpi {
        private final Cipher delegate;

        RsaCipher(String transformation) {
            try {
                delegate = Cipher.getInstance(transformation, "SunJCE");
            } catch (java.security.GeneralSecurityException e) {
                throw new java.security.ProviderException(e);
            }
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return delegate.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return delegate.getParameters(); }
        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            delegate.init(opmode, key, random);
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }
        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return delegate.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] out, int outOffset) throws javax.crypto.ShortBufferException {
            return delegate.update(input, offset, len, out, outOffset);
        }
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return delegate.doFinal(input, offset, len);
        }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] out, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return delegate.doFinal(input, offset, len, out, outOffset);
        }
        @Override protected Key engineUnwrap(byte[] wrapped, String algorithm, int type)
                throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
            return delegate.unwrap(wrapped, algorithm, type);
        }
    }

    public static final class Pkcs1 extends RsaCipher {
        public Pkcs1() { super("RSA/ECB/PKCS1Padding"); }
    }

    public static final class Oaep extends RsaCipher {
        public Oaep() { super("RSA/ECB/OAEPPadding"); }
    }
}
