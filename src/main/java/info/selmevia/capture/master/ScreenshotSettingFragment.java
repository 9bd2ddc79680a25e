/*
 * Lets the user pick the screenshot scale as a percentage of the real screen size. onCreateView
 * reads the screen size before building the spinner, because the labels are computed from it. The
 * spinner starts on the saved AppSettings.pictureScreenSizePercent, and its listener is given this
 * fragment. saveSelectedSize maps the selected position back to a percent and stores it.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

public class ScreenshotSettingFragment extends Fragment {
    private View rootView;
    private Point screenSize;
    private Context context;
    private Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void loadScreenSize(){
        screenSize = AppUtils.getRealScreenSize(getActivity());
    }

    private void initialize(){


        }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is only set here, so saveSelectedSize and setupSpinner need onCreateView to have
        // run first.
        context = getActivity();
        loadScreenSize();
        rootView = inflater.inflate(R.layout.fragment_screenshot_setting,container,false);

        setupSpinner();

        return rootView;
    }

    private void setupSpinner(){
        spinner = (Spinner)rootView.findViewById(R.id.spinner);

        // The two arrays are parallel by position. screen_size_list must have at least as many
        // entries as screen_percent_list, because each of its entries is overwritten below, so
        // only its length matters.
        String[] items = context.getResources().getStringArray(R.array.screen_size_list);
        String[] itemValues = context.getResources().getStringArray(R.array.screen_percent_list);

        for (int i = 0; i != itemValues.length; i++){
            // Every entry of screen_percent_list must parse as an int, since a bad entry throws
            // here and this method catches nothing.
            int percent = Integer.parseInt(itemValues[i]);

            // The size is computed in float and truncated, so 1080 at 33 percent gives 356.4,
            // stored as 356. On a 1080 x 1920 screen at 50 percent the label reads "960 x 540
            // (50%)", with height first.
            int width_p = (int)((float) screenSize.x * percent / 100);
            int height_p = (int)((float) screenSize.y * percent / 100);

            items[i] = height_p + " x " + width_p + " (" + percent + "%)";
        }

        AppUtils.setupSpinner(context, spinner, items);

        // set current selection
        spinner.setSelection(indexOf(itemValues, String.valueOf(AppSettings.pictureScreenSizePercent)));
        // setup listener
        setSpinnerListener(spinner);
    }

    private void setSpinnerListener(Spinner spinner){
        // add listener
        spinner.setOnItemSelectedListener(new PictureSizeSelectListener(this));
    }

    /**
     * Save selected size
     */
    final void saveSelectedSize(){
        try {
            String[] itemValues = context.getResources().getStringArray(R.array.screen_percent_list);
            // The position maps to a percent through the same array used for the labels. A parse
            // failure or missing resource is printed, and the stored setting stays as it was.
            int percent = Integer.parseInt(itemValues[spinner.getSelectedItemPosition()]);

            AppSettings.getInstance(context).setPictureScreenSizePercent(percent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get index of value in the array
     *
     * @param itemValues values to search
     * @param findItem value to find
     * @return index of the first match, or 0 if none
     */
    private int indexOf(String[] itemValues,String findItem){
        // Because the index starts at 0, no match and a caught exception both return the first
        // position. Matching uses equals, so "50" does not match "050".
        int index = 0;
        try{
            for (int i=0;i!=itemValues.length;i++){
                String currentItem = itemValues[i];
                if ((currentItem.equals(findItem))){
                    index = i;
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return index;
    }
}
