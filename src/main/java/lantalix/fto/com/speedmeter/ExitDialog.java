/*
 * Shows a cancelable dialog with two buttons. One dismisses it, finishes the host activity and
 * ends the process. The other opens this app's details page through ACTION_VIEW and then dismisses
 * the dialog.
 */
package lantalix.fto.com.speedmeter;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ExitDialog extends DialogFragment {

    private Button exitBtn;
    private Button fiveStarBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent and returned, and DialogFragment places it in the
        // dialog window.
        View view = inflater.inflate(R.layout.dialog_exit, null);

        exitBtn = view.findViewById(R.id.exit_dialog_button);
        fiveStarBtn = view.findViewById(R.id.five_star_button);
        setCancelable(true);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // getActivity is used before System.exit, which then ends the whole process rather
                // than only this screen.
                getActivity().finish();
                System.exit(0);
            }
        });

        fiveStarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=lantalix.fto.com.speedmeter")));
                dismiss();
            }
        });

        return view;

    }
}
