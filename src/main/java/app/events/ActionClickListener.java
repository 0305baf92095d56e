package app.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import com.obdezo.clipboard.AutoSaveIntroActivity;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.GroupPickerDialogFragment;

import app.settings.StringUtils;
import promo.PromoInfo;

/**
 * View click handler; kind picks the action, owner and payload hold what it works on.
 * <ul>
 *   <li>0: runs the payload Runnable (ManageProActivity's button, owner the activity).</li>
 *   <li>1: shows or hides the owner view (AutoSaveIntroActivity's explanation, payload the
 *   link that was clicked).</li>
 *   <li>2: toggles the filter bit of the clicked chip (owner the ClippingsFragment, payload the
 *   chip); a chip without a bit clears every filter.</li>
 *   <li>3: a row of the group picker (owner the GroupPickerDialogFragment, payload the (id,
 *   name) pair).</li>
 *   <li>4: opens the auto-save intro (owner a Context).</li>
 *   <li>6: opens the promoted app's store page (owner a Context, payload a PromoInfo).</li>
 * </ul>
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ActionClickListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((Runnable) payload).run();
                return;
            case 1: {
                View target = (View) owner;
                target.setVisibility(target.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
            case 2: {
                ClippingsFragment fragment = (ClippingsFragment) owner;
                int flag = ClippingsFragment.chipIdToFilterFlag(((View) payload).getId());
                fragment.setFilterFlags(flag == 0 ? 0 : fragment.filterFlags ^ flag);
                return;
            }
            case 3:
                ((GroupPickerDialogFragment) owner).onGroupPicked((Pair<Long, String>) payload);
                return;
            case 4:
                AutoSaveIntroActivity.launch((Context) owner, "rating");
                return;
            case 6: {
                Context context = (Context) owner;
                PromoInfo promo = (PromoInfo) payload;
                String url = StringUtils.isBlank(promo.url)
                        ? "market://details?id=" + promo.packageName : promo.url;
                StringUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            default:
                return;
        }
    }
}
