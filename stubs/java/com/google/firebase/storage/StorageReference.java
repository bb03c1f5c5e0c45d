// Stand-in for Firebase Storage's object reference: a path under <filesDir>/storage/; uploads copy the Uri's bytes there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) { this.storage = storage; this.path = path; }

    public StorageReference child(String child) {
        return new StorageReference(storage, (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private File file() { return new File(new File(storage.context.getFilesDir(), "storage"), path); }

    public UploadTask putFile(final Uri uri) {
        // The bytes are copied on the main thread here, unlike Firebase, which uploads in the
        // background.
        return new UploadTask(Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            File f = file();
            f.getParentFile().mkdirs();
            try (InputStream in = storage.context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(f)) {
                if (in == null) throw new FileNotFoundException(String.valueOf(uri));
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            return new UploadTask.TaskSnapshot();
        }));
    }

    /**
     * A file Uri on the device is returned here, where Firebase gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            File f = file();
            if (!f.isFile()) throw new FileNotFoundException("Object does not exist at location: " + path);
            return Uri.fromFile(f);
        });
    }
}
