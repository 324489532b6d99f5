/*
 * Shows a Delete/cancel confirmation dialog for one saved-video row. The Delete button hands this
 * listener to ConfirmDeleteListener, which reads the adapter, item and position kept here to
 * remove the file and the row.
 */
package vide.video.maker.editor.adaptors;

import android.app.AlertDialog;
import android.view.View;

import app.model.FourFieldHolder;

public class DeleteClickListener implements View.OnClickListener {
    public final MyVideoAdaptor adaptor;
    public final FourFieldHolder item;
    /**
     * Fixed when the row is bound, so it must still match the row's index in adaptor.arrayList
     * when the dialog is confirmed.
     */
    public final int position;

    public DeleteClickListener(MyVideoAdaptor adaptor, FourFieldHolder item, int position) {
        this.adaptor = adaptor;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adaptor.context)
                .setTitle("Delete")
                .setMessage("Do you want to Delete?")
                .setPositiveButton("Delete", new ConfirmDeleteListener(this))
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
