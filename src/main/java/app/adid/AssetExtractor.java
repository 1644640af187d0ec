package app.adid;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 从 assets 拷贝到文件系统的工具类。
 */
public abstract class AssetExtractor {

    private static DateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    }

    /**
     * 从 assets 将单个文件拷贝到 targetDir 下 assetName 同名的文件。
     *
     * @param context   上下文
     * @param targetDir 目标目录（需带末尾 '/'）
     * @param assetName assets 目录下的文件名
     * @return 是否成功
     */
    public static boolean copyAssetToFile(Context context, String targetDir, String assetName) throws IOException {
        // targetDir is joined to the name without a separator, so it must end with '/' or the file
        // gets a merged name beside the folder.
        String targetPath = targetDir + assetName;
        File targetFolder = new File(targetDir);
        try {
            if (!(targetFolder.exists())) {
                targetFolder.mkdirs();
            }

            File targetFile = new File(targetPath);

            if (!targetFile.exists()){
                targetFile.createNewFile();
            } else {
                // An existing target is deleted first and FileOutputStream recreates it, so the
                // copy always replaces the old content.
                targetFile.delete();
            }

            // Both streams are closed when the copy ends, also when it fails.
            try (InputStream is = context.getAssets().open(assetName);
                 OutputStream os = new FileOutputStream(targetPath)) {
                byte[] buffer = new byte[1024];
                int length = -1;
                // Copies in 1 KB blocks until read reports end of stream.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a missing asset, returns false.
            return false;
        }
    }
}
