/*
 * Reads an installed package's signing certificate from PackageManager and turns it into
 * fingerprints or a public key string. getAppSignatureInfo hashes the first signature with MD5,
 * SHA-1 and SHA-256 into colon-separated uppercase hex held in AppSignatureInfo, and
 * getAllAppsSignatureInfo repeats that for every installed package. The two public key methods
 * parse the same first signature as an X.509 certificate and return its encoded public key as
 * Base64 or as plain hex. Each method catches every exception, prints it and returns null, except
 * the list method, which returns whatever it had collected.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class SignatureUtils {

    /**
     * 获取应用包名和对应的 MD5、SHA1、SHA256 签名信息
     * @param context 上下文
     * @param packageName 包名
     * @return 签名信息对象
     */
    public static AppSignatureInfo getAppSignatureInfo(Context context, String packageName) {
        // Any failure, including an unknown package name, ends in the catch below and returns
        // null.
        try {
            // 获取包含签名的 PackageInfo
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
            );

            // Null or empty signatures also give null rather than a partly filled info object.
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return null;
            }

            // 只获取第一个签名
            Signature signature = packageInfo.signatures[0];
            // Only signatures[0] is used, and each digest is taken over the whole encoded
            // certificate returned by toByteArray.
            byte[] signatureBytes = signature.toByteArray();

            AppSignatureInfo info = new AppSignatureInfo();
            info.packageName = packageName;

            // 生成 MD5
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(signatureBytes);
            // MD5 yields 16 bytes, so this string has 16 hex pairs joined by 15 colons.
            info.md5 = bytesToHex(md5.digest(), true);

            // 生成 SHA1
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(signatureBytes);
            // SHA-1 yields 20 bytes, so the string has 20 pairs and 19 colons.
            info.sha1 = bytesToHex(sha1.digest(), true);

            // 生成 SHA256
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(signatureBytes);
            // SHA-256 yields 32 bytes, so the string has 32 pairs and 31 colons.
            info.sha256 = bytesToHex(sha256.digest(), true);

            LogerHelp.i("MD5="+info.md5);
            LogerHelp.i("SHA1="+info.sha1);
            LogerHelp.i("SHA256="+info.sha256);

            return info;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 字节数组转 16 进制字符串
     * @param bytes 字节数组
     * @param addSeparator 是否添加冒号分隔符
     * @return 16 进制字符串
     */
    private static String bytesToHex(byte[] bytes, boolean addSeparator) {
        // & 0xFF maps a negative byte to the range 0 to 255 before toHexString, and single digits
        // get a leading zero. For example, {0x0A, (byte)0xFF} becomes "0A:FF" with separators and
        // "0AFF" without. An empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
            // No colon is placed after the last byte.
            if (addSeparator && i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 获取所有已安装应用的签名信息
     * @param context 上下文
     * @return 签名信息列表
     */
    public static List<AppSignatureInfo> getAllAppsSignatureInfo(Context context) {
        List<AppSignatureInfo> list = new ArrayList<>();
        try {
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_SIGNATURES);

            // Each package is looked up again through getAppSignatureInfo rather than by reading
            // pkg.signatures, so packages whose second lookup fails are left out and each added
            // entry is also logged.
            for (PackageInfo pkg : packages) {
                if (pkg.signatures != null && pkg.signatures.length > 0) {
                    AppSignatureInfo info = getAppSignatureInfo(context, pkg.packageName);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure of getInstalledPackages gives an empty list rather than null.
        return list;
    }

    /**
     * 获取当前应用的公钥（Base64 编码字符串）
     * @param context 上下文
     * @return 公钥字符串
     */
    public static String getCurrentAppPublicKey(Context context) {
        try {
            String packageName = context.getPackageName();
            // Same lookup as in getAppSignatureInfo, but always for the calling app's own package.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
            );

            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                LogerHelp.i("未找到应用签名信息");
                return null;
            }

            // 获取第一个签名（主签名）
            Signature signature = packageInfo.signatures[0];
            byte[] signatureBytes = signature.toByteArray();

            // 从签名中解析公钥
            CertificateFactory certFactory =
                    CertificateFactory.getInstance("X.509");
            // The signature bytes are parsed as a certificate; malformed bytes throw, and the
            // catch then returns null.
            X509Certificate cert =
                    (X509Certificate) certFactory.generateCertificate(
                            new ByteArrayInputStream(signatureBytes)
                    );

            // 获取公钥并转换为 Base64 编码字符串
            java.security.PublicKey publicKey = cert.getPublicKey();
            // getEncoded returns the full encoded key structure, so the result covers more than
            // the bare key numbers.
            byte[] publicKeyBytes = publicKey.getEncoded();
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            String publicKeyString = Base64.encodeToString(
                    publicKeyBytes,
                    Base64.NO_WRAP
            );

            LogerHelp.i("当前应用公钥(Base64): " + publicKeyString);
            return publicKeyString;

        } catch (Exception e) {
            LogerHelp.i("获取应用公钥失败: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前应用的公钥（16进制字符串格式）
     * @param context 上下文
     * @return 公钥16进制字符串
     */
    public static String getCurrentAppPublicKeyHex(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
            );

            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                LogerHelp.i("未找到应用签名信息");
                return null;
            }

            // 获取第一个签名（主签名）
            Signature signature = packageInfo.signatures[0];
            byte[] signatureBytes = signature.toByteArray();

            // 从签名中解析公钥
            CertificateFactory certFactory =
                    CertificateFactory.getInstance("X.509");
            X509Certificate cert =
                    (X509Certificate) certFactory.generateCertificate(
                            new ByteArrayInputStream(signatureBytes)
                    );

            // 获取公钥并转换为16进制字符串
            java.security.PublicKey publicKey = cert.getPublicKey();
            byte[] publicKeyBytes = publicKey.getEncoded();
            // Plain uppercase hex with no separators, two characters per byte of the key.
            String publicKeyHex = bytesToHex(publicKeyBytes, false);

            LogerHelp.i("当前应用公钥(Hex): " + publicKeyHex);
            return publicKeyHex;

        } catch (Exception e) {
            LogerHelp.i("获取应用公钥失败: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 签名信息实体类
     */
    public static class AppSignatureInfo {
        /**
         * Filled only by getAppSignatureInfo. The three digest fields hold colon-separated
         * uppercase hex strings.
         */
        public String packageName;
        public String md5;
        public String sha1;
        public String sha256;
    }
}
