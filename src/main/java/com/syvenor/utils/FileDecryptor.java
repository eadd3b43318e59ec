/*
 * Decrypts a file with XChaCha20, using a key and nonce both cut from FileUtils.md5(password), and
 * streams the result to the output file in chunks of up to 1 MiB. Failures are printed and logged
 * and any partly written output is deleted; nothing is thrown to the caller.
 */
package com.syvenor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.crypto.tink.aead.internal.InsecureNonceXChaCha20;

public class FileDecryptor {
    public void decryptFile(File inputFile, File outputFile, String password) {
        try {
            // 生成密钥
            String md5Key = FileUtils.md5(password);
            // The key is the first 32 bytes of the digest string's UTF-8 form; copyOfRange pads
            // with zero bytes if that string is shorter.
            byte[] key = Arrays.copyOfRange(md5Key.getBytes(StandardCharsets.UTF_8), 0, 32);
            // 初始化向量（IV）
            byte[] iv = Arrays.copyOfRange(md5Key.getBytes(StandardCharsets.UTF_8), 0, 24);

            // 解密
            InsecureNonceXChaCha20 cipher = new InsecureNonceXChaCha20(key, 0);

            try (FileInputStream fis = new FileInputStream(inputFile);
                 FileOutputStream fos = new FileOutputStream(outputFile);
                 FileChannel fisChannel = fis.getChannel();
                 FileChannel fosChannel = fos.getChannel()) {

                ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024); // 设置缓冲区大小

                // Each buffer-full is decrypted by a separate call with the same iv, and a single
                // read may return fewer bytes than the buffer holds.
                while (fisChannel.read(buffer) > 0) {
                    buffer.flip(); // 准备读取缓冲区数据
                    byte[] chunk = new byte[buffer.remaining()];
                    buffer.get(chunk);

                    // 解密每个块
                    byte[] decryptedChunk = cipher.decrypt(iv, chunk);

                    // 写入解密后的数据到输出文件
                    fosChannel.write(ByteBuffer.wrap(decryptedChunk));

                    // clear resets position and limit so the next read fills the buffer from the
                    // start; without it the full buffer would make read return 0 and end the loop.
                    buffer.clear();
                }
                VideoLog.debug("File decrypted successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoLog.error("Error decrypting file: " + e);
            // 删除不完整的输出文件
            if (outputFile != null && outputFile.exists()) {
                // Removes a partial output so a failed run does not leave a truncated file behind.
                outputFile.delete();
            }
        }
    }
}
