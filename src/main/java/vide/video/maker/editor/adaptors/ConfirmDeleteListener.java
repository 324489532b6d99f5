package vide.video.maker.editor.adaptors;

import android.content.DialogInterface;

import java.io.File;

/**
 * Handles the Delete button of the confirmation dialog built by DeleteClickListener.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;

    public ConfirmDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = new File(deleteListener.item.getPath());
        // If the file no longer exists or cannot be deleted, the list entry is kept. The dialog is
        // dismissed either way.
        if (file.exists() && file.delete()) {
            deleteListener.adaptor.arrayList.remove(deleteListener.position);
            deleteListener.adaptor.notifyItemRemoved(deleteListener.position);
            // Rebinds the rows that follow, so the positions they capture move down by one.
            deleteListener.adaptor.notifyItemRangeChanged(deleteListener.position, deleteListener.adaptor.arrayList.size());
        }
        dialog.dismiss();
    }
}
