/*
 * Dialog button listener that carries three loosely typed values and, depending on kind, hands
 * them to onSplitDialogSave, onDeviceRemoveConfirm or onDeviceRenameConfirm. The four-argument
 * constructor fixes kind 2. It stores the EditText in subject and the raw and hwidPrefix strings
 * in snap and snapshot.
 */
package online.garvovo.app;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Set;

import kotlin.jvm.internal.Ref;

/**
 * The Object fields change type with kind. Kind 0 needs subject as Ref.ObjectRef, snap as EditText and
 * snapshot as Set of String. Kind 1 needs BoundDevice, String and String. A mismatch throws
 * ClassCastException on click.
 */
public final class MainActivityConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object subject;
    public final Object snap;
    public final Object snapshot;
    public final int kind;

    /**
     * General constructor for kinds 0 and 1. Passing 2 here works only if subject is an EditText
     * and snap and snapshot are Strings.
     */
    public MainActivityConfirmListener(MainActivity mainActivity, Object subject, Object snap, Object snapshot, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.subject = subject;
        this.snap = snap;
        this.snapshot = snapshot;
    }

    public MainActivityConfirmListener(EditText name, MainActivity mainActivity, String raw, String hwidPrefix) {
        this.kind = 2;
        this.subject = name;
        this.activity = mainActivity;
        this.snap = raw;
        this.snapshot = hwidPrefix;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Argument order differs by handler. Kinds 0 and 1 pass the activity first, while kind 2
        // puts the EditText ahead of the activity.
        switch (this.kind) {
            case 0:
                EditText domains = (EditText) this.snap;
                // Because of generic erasure this cast checks only that snapshot is a Set. Element
                // types are not verified here.
                Set<String> presets = (Set<String>) this.snapshot;
                MainActivity.onSplitDialogSave(this.activity, (Ref.ObjectRef) this.subject, domains, presets, dialogInterface, which);
                return;
            case 1:
                MainActivity.onDeviceRemoveConfirm(this.activity, (BoundDevice) this.subject, (String) this.snap, (String) this.snapshot, dialogInterface, which);
                return;
            default:
                MainActivity.onDeviceRenameConfirm((EditText) this.subject, this.activity, (String) this.snap, (String) this.snapshot, dialogInterface, which);
                return;
        }
    }
}
