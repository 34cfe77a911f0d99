/*
 * Click listener with three constructors. Each constructor fixes a kind and fills the same five
 * Object fields plus the activity. Kinds 0 and 1 carry a BottomSheetDialog, a Pricing, a recurring
 * SwitchMaterial and two Ref.IntRef holders, and send them to onRenewSheetPaidClick or
 * onRenewConfirm. Kind 2 carries two lists, a Set, an EditText and a LinearLayout to
 * onAddRussianAppsClicked. onClick casts each field back to the type its kind implies, so a field
 * has no fixed meaning apart from kind.
 */
package online.garvovo.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;
import java.util.Set;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Ref;

public final class MainActivityRowClickListener implements View.OnClickListener {
    /**
     * Holds the BottomSheetDialog for kinds 0 and 1, and the checks List for kind 2.
     */
    public final Object sheet;
    /**
     * Holds the Pricing for kinds 0 and 1, and the ids Set for kind 2.
     */
    public final Object item;
    public final MainActivity activity;
    public final int kind;

    // kind == 0
    public MainActivityRowClickListener(BottomSheetDialog sheet, Pricing item, MainActivity activity,
                                         Ref.IntRef devices, Ref.IntRef days,
                                         SwitchMaterial recurring) {
        // Each constructor fixes its own kind, and the shared Object fields change meaning with
        // it. Kinds 0 and 1 take their arguments in different orders but end with the same field
        // layout: BottomSheetDialog, Pricing, two Ref.IntRefs and a SwitchMaterial.
        this.kind = 0;
        this.sheet = sheet;
        this.item = item;
        this.activity = activity;
        this.subject = devices;
        this.container = days;
        this.toggle = recurring;
    }

    // kind == 1
    public MainActivityRowClickListener(BottomSheetDialog sheet, Pricing item, SwitchMaterial recurring,
                                         MainActivity activity, Ref.IntRef devices,
                                         Ref.IntRef days) {
        this.kind = 1;
        this.sheet = sheet;
        this.item = item;
        this.toggle = recurring;
        this.activity = activity;
        this.subject = devices;
        this.container = days;
    }

    // kind == 2
    public MainActivityRowClickListener(List checks, Set ids,
                                         EditText name, MainActivity activity,
                                         LinearLayout container, List rows) {
        this.kind = 2;
        // Kind 2 reuses sheet and item for the checks list and the id set, and toggle for the rows
        // list. The field names fit only kinds 0 and 1.
        this.sheet = checks;
        this.item = ids;
        this.subject = name;
        this.activity = activity;
        this.container = container;
        this.toggle = rows;
    }

    /* Разные типы полей под разные kinds, поэтому без обобщений — raw-поля. */
    public final Object subject;
    /**
     * Holds the days IntRef for kinds 0 and 1, and the LinearLayout for kind 2. Subject likewise
     * holds the devices IntRef or the name EditText. Every constructor assigns each of these final
     * fields exactly once, even though they are declared after the constructors.
     */
    public final Object container;
    /**
     * Holds the SwitchMaterial for kinds 0 and 1, and the rows List for kind 2.
     */
    public final Object toggle;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Ref.IntRef devices = (Ref.IntRef) this.subject;
                Ref.IntRef days = (Ref.IntRef) this.container;
                SwitchMaterial recurring = (SwitchMaterial) this.toggle;
                // onRenewSheetPaidClick and onRenewConfirm take identical argument lists. The
                // recurring switch comes ahead of the activity, unlike in the kind 0 constructor.
                MainActivity.onRenewSheetPaidClick((BottomSheetDialog) sheet, (Pricing) item, recurring, activity, devices, days, view);
                return;
            }
            case 1: {
                Ref.IntRef devices = (Ref.IntRef) this.subject;
                Ref.IntRef days = (Ref.IntRef) this.container;
                SwitchMaterial recurring = (SwitchMaterial) this.toggle;
                MainActivity.onRenewConfirm((BottomSheetDialog) sheet, (Pricing) item, recurring, activity, devices, days, view);
                return;
            }
            default: {
                // kind == 2
                LinearLayout container = (LinearLayout) this.container;
                List rows = (List) this.toggle;
                // The handler receives the raw List and Set, so element types are checked only
                // inside it.
                MainActivity.onAddRussianAppsClicked((List) sheet, (Set) item, (EditText) subject, activity, container, rows, view);
                return;
            }
        }
    }
}
