package online.garvovo.app;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Set;

import kotlin.jvm.internal.Ref;

/**
 * The Object fields change type with kind. Kind 0 needs subject as ValueBox, snap as EditText and
 * snapshot as Set of String. Kind 1 needs BoundDevice, String and String. A mismatch throws
 * ClassCastException on click.
 */
public final class MainActivityConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity tag;
    public final Object subject;
    public final Object snap;
    public final Object snapshot;
    public final int kind;

    public MainActivityConfirmListener(MainActivity mainActivity, Object subject, Object snap, Object snapshot, int kind) {
        this.kind = kind;
        this.tag = mainActivity;
        this.subject = subject;
        this.snap = snap;
        this.snapshot = snapshot;
    }

    public MainActivityConfirmListener(EditText name, MainActivity mainActivity, String oldUuid, String label) {
        // This constructor always yields kind 2, whose fields are EditText, String and String.
        this.kind = 2;
        this.subject = name;
        this.tag = mainActivity;
        this.snap = oldUuid;
        this.snapshot = label;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                EditText excludeInput = (EditText) this.snap;
                Set<String> current = (Set<String>) this.snapshot;
                MainActivity.forwardSplitTunnelDialogClick(this.tag, (Ref.ObjectRef) this.subject, excludeInput, current, dialogInterface, which);
                return;
            case 1:
                MainActivity.onDeviceRemoveConfirm(this.tag, (BoundDevice) this.subject, (String) this.snap, (String) this.snapshot, dialogInterface, which);
                return;
            default:
                MainActivity.onDeviceDialogConfirm((EditText) this.subject, this.tag, (String) this.snap, (String) this.snapshot, dialogInterface, which);
                return;
        }
    }
}
