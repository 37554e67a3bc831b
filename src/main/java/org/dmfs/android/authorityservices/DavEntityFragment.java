/*
 * Settings screen for one synced entity, such as a calendar. It edits the title, color, sync
 * switch and visibility switch. Until onSettingsLoaded supplies an EntityBinder, it shows only
 * argument hints and keeps the title disabled. Afterwards every user edit is written straight to
 * that binder. Color choices come from a picker child fragment that calls back into a(...), and
 * the chosen color drives the toolbar and status bar. Visibility of the second switch always
 * follows the sync switch through a posted runnable.
 */
package org.dmfs.android.authorityservices;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.dmfs.android.authorityservices.model.SyncSettings;
import org.dmfs.android.authorityservices.utils.ColorValue;
import org.dmfs.android.colorpicker.palettes.ArrayPalette;
import org.dmfs.android.colorpicker.palettes.FactoryPalette;
import org.dmfs.android.colorpicker.palettes.Palette;
import org.dmfs.android.colorpicker.palettes.HueColorFactory;
import org.dmfs.android.colorpicker.palettes.CombinedColorFactory;
import org.dmfs.carddav.lib.DrawableResources;
import org.dmfs.carddav.lib.LayoutResources;
import org.dmfs.carddav.lib.ViewIds;
import org.dmfs.tasks.ColorResources;

public class DavEntityFragment extends BaseSettingsFragment
        implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener,
        org.dmfs.android.colorpicker.a_2.a_3
{
    private static final String TAG = "debug DavEntityFragment";

    private static final int[] MATERIAL_COLORS = { -1499549, -769226, -43230, -26624, -16121, -5317, -3285959, -7617718,
            -11751600, -16738680, -16728876, -16537100, -14575885, -12627531, -10011977, -6543440 };

    private static final int[] DARK_MATERIAL_COLORS = { -5434281, -3790808, -2604267, -1086464, -28928, -415707, -6382300, -11171025,
            -13730510, -16750244, -16743537, -16615491, -15374912, -14142061, -12245088, -9823334 };

    /**
     * Palettes handed to every picker instance, both new ones and those restored after process
     * death.
     */
    private static final Palette[] PALETTES = {
            new ArrayPalette("material_primary", "Material Colors", MATERIAL_COLORS),
            new ArrayPalette("material_secondary", "Dark Material Colors", DARK_MATERIAL_COLORS),
            new FactoryPalette("red", "Red", new CombinedColorFactory(new HueColorFactory(340.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.b), 16),
            new FactoryPalette("orange", "Orange", new CombinedColorFactory(new HueColorFactory(18.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.c), 16),
            new FactoryPalette("yellow", "Yellow", new CombinedColorFactory(new HueColorFactory(53.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.d), 16),
            new FactoryPalette("green", "Green", new CombinedColorFactory(new HueColorFactory(80.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.e), 16),
            new FactoryPalette("cyan", "Cyan", new CombinedColorFactory(new HueColorFactory(150.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.f), 16),
            new FactoryPalette("blue", "Blue", new CombinedColorFactory(new HueColorFactory(210.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.g), 16),
            new FactoryPalette("purple", "Purple", new CombinedColorFactory(new HueColorFactory(265.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.h), 16),
            new FactoryPalette("pink", "Pink", new CombinedColorFactory(new HueColorFactory(300.0F), org.dmfs.android.colorpicker.palettes.ColorFactories.i), 16),
            new FactoryPalette("grey", "Grey", org.dmfs.android.colorpicker.palettes.ColorFactories.a, 16),
            new FactoryPalette("pastel", "Pastel", org.dmfs.android.colorpicker.palettes.ColorFactories.k, 16),
            new FactoryPalette("rainbow", "Rainbow", org.dmfs.android.colorpicker.palettes.ColorFactories.j, 16),
            new FactoryPalette("dark_rainbow", "Dark Rainbow", new org.dmfs.android.colorpicker.palettes.RainbowColorFactory(0.5f, 0.5f), 16), };

    /**
     * A null hintColor stores "nocolor"=true in place of a color. That lets onCreateView tell "no
     * color wanted" apart from "color not known yet". The argument keys match the RetainKey
     * annotations on mInitialColor, mInitialTitle and mNoColor.
     */
    public static DavEntityFragment newInstance(String hintTitle, Integer hintColor)
    {

        DavEntityFragment fragment = new DavEntityFragment();

        Bundle args = new Bundle();

        if (hintTitle != null)
        {
            args.putString("org.dmfs.TITLE_HINT", hintTitle);
        }

        if (hintColor != null)
        {
            args.putInt("org.dmfs.COLOR_HINT", hintColor);
        }
        else
        {
            args.putBoolean("nocolor", true);
        }

        fragment.setArguments(args);
        return fragment;

    }

    private EditText titleEditText;
    private TextInputLayout titleLayout;
    private ImageView colorPreview;
    SwitchCompat syncSwitch;
    SwitchCompat visibleSwitch;
    private View colorView;
    private Toolbar toolbar;
    private ImageView iconView;
    private Boolean syncEnabled;
    private Boolean visibleEnabled;
    @org.dmfs.android.retentionmagic.annotations.RetainKey(key = "org.dmfs.COLOR_HINT")
    private Integer mInitialColor;
    @org.dmfs.android.retentionmagic.annotations.RetainKey(key = "org.dmfs.TITLE_HINT")
    private String mInitialTitle;
    @org.dmfs.android.retentionmagic.annotations.RetainKey(key = "nocolor")
    private boolean mNoColor;
    /**
     * Holds the color picked or loaded during this session. It takes precedence over the initial
     * hint in onCreateView and stops onSettingsLoaded from overwriting a pick.
     */
    @org.dmfs.android.retentionmagic.annotations.RetainNamespace
    private Integer mTempColor;
    /**
     * Retained permanently under the ColorPickerActivity namespace, so the last used palette is
     * preselected the next time the picker opens.
     */
    @org.dmfs.android.retentionmagic.annotations.RetainNamespace(classNS = "ColorPickerActivity", key = "palette", permanent = true)
    private String mPaletteId = null;

    private EntityBinder settings;

    private ViewGroup visibleSwitchContainer;

    /**
     * Shared instance, so scheduleVisibilityUpdate can remove any pending run before posting a new
     * one.
     */
    private final Runnable toggleVisibilityRunnable = new ToggleVisibilityRunnable(this);

    /**
     * With null, the theme's primary colors are restored and the color row is hidden. Otherwise
     * the toolbar uses the ColorValue color and the status bar a darker shade.
     */
    @SuppressLint("NewApi")
    private void applyColor(Integer color)
    {
        if (color == null)
        {
            // default toolbar and status bar colors
            toolbar.setBackgroundResource(ColorResources.primary);
            ActionBar ab = getAppCompatActivity().getSupportActionBar();
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(ColorResources.primary_dark));
            }
            colorView.setVisibility(View.GONE);
        }
        else
        {
            // custom color
            GradientDrawable d = (GradientDrawable) colorPreview.getDrawable();
            d.setColor(color);
            int mainColor = new ColorValue(color).value();
            float[] hsv = new float[3];
            Color.colorToHSV(mainColor, hsv);
            // Lowers the HSV value by 10%, so the status bar is a darker shade of the toolbar
            // color. For example, a value of 1.0 becomes 0.9.
            hsv[2] *= 0.9f;
            toolbar.setBackgroundColor(mainColor);
            ActionBar ab = getAppCompatActivity().getSupportActionBar();
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            // setStatusBarColor exists only from API 21, so older devices keep their status bar.
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                int darkColor = Color.HSVToColor(hsv);
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(darkColor);
            }
        }
    }


    private void hideKeyboard(View anchor)
    {
        Log.d(TAG, "hideKeyboard");
        // Focus is cleared first, and the window token of the anchor view is then used to hide the
        // soft keyboard.
        anchor.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutResources.fragment_sync_settings, container, false);

        // title stuff
        titleLayout = (TextInputLayout) v.findViewById(ViewIds.titleinputtextlayout);
        titleLayout.setHintAnimationEnabled(false);
        titleEditText = (EditText) titleLayout.findViewById(ViewIds.title);
        titleEditText.setText(mInitialTitle);
        titleEditText.setOnFocusChangeListener(this);
        titleEditText.addTextChangedListener(this);
        // Disabled until onSettingsLoaded checks whether the display name is writable.
        titleEditText.setEnabled(false);

        // color stuff
        colorPreview = (ImageView) v.findViewById(ViewIds.color_preview);
        colorView = v.findViewById(ViewIds.color);
        colorView.setOnClickListener(this);

        // sync stuff
        syncSwitch = (SwitchCompat) v.findViewById(ViewIds.sync_switch);
        syncSwitch.setOnClickListener(this);
        syncSwitch.setOnCheckedChangeListener(this);
        visibleSwitch = (SwitchCompat) v.findViewById(ViewIds.visible_switch);
        visibleSwitch.setOnClickListener(this);

        // From API 21 both switches start hidden. onSettingsLoaded later makes the sync switch
        // visible, and the posted runnable decides about the visible switch.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            syncSwitch.setVisibility(View.GONE);
            visibleSwitch.setVisibility(View.GONE);
        }

        visibleSwitchContainer = (ViewGroup) v.findViewById(ViewIds.visible_switch_container);

        iconView = (ImageView) v.findViewById(android.R.id.icon);

        // action bar stuff
        toolbar = (Toolbar) v.findViewById(ViewIds.toolbar);

        getAppCompatActivity().setSupportActionBar(toolbar);
        ActionBar ab = getAppCompatActivity().getSupportActionBar();
        ab.setElevation(0.0F);
        ab.setHomeAsUpIndicator(DrawableResources.ic_24_arrow_back_white);

        ab.setDisplayShowTitleEnabled(false);


        ab.setDisplayHomeAsUpEnabled(true);

        // A session color is applied only when an initial color hint exists. When there is no hint
        // and mNoColor is false, nothing is applied here and the loaded color is applied later in
        // onSettingsLoaded.
        if (mTempColor != null && mInitialColor != null)
        {
            applyColor(mTempColor);
        }
        else if (mInitialColor != null || mNoColor)
        {
            // no color at all is only applied if it was requested explicitly
            applyColor(mInitialColor);
        }

        // A picker restored after the system ended the process has lost its palettes.
        org.dmfs.android.colorpicker.a_2 colorpicker = (org.dmfs.android.colorpicker.a_2) getChildFragmentManager().findFragmentByTag("");
        // The picker is looked up under the same "" tag that onClick uses to show it.
        if (colorpicker != null)
        {
            colorpicker.a(PALETTES);
        }

        return v;
    }

    /**
     * Picker callback that records the color, recolors the bars and, if settings are loaded,
     * writes the color to the calendar color key. The palette id is remembered for the next time
     * the picker opens.
     */
    @Override
    public void a(int color, String palette, String swatchName, String selectionReason)
    {
        mTempColor = color;
        applyColor(mTempColor);

        if (settings != null)
        {
            try
            {
                settings.setValue(h.a.d.color.ColorProperties.CalendarProperties.calendarColor, mTempColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        mPaletteId = palette;
    }


    @Override
    public void e()
    {

    }


    @Override
    public void onSettingsLoaded(EntityBinder settings)
    {
        // A null binder is ignored and leaves the screen in its hint state.
        if (settings == null)
        {
            return;
        }

        this.settings = settings;

        try
        {
            // setText runs after settings is assigned, so afterTextChanged fires and writes the
            // loaded title back in trimmed form.
            mInitialTitle = settings.getValue(app.dav.props.DavProperties.ResourceProperties.displayNameProp);

            titleEditText.setText(mInitialTitle);

            titleEditText.setEnabled(this.settings.isWritable(app.dav.props.DavProperties.ResourceProperties.displayNameProp));
            titleLayout.setHintAnimationEnabled(true);

            syncEnabled = settings.getValue(SyncSettings.SYNCHRONIZATION);
            // The checked-change listener is detached while the loaded state is applied, so this
            // programmatic change does not schedule a visibility update of its own. It is
            // reattached afterwards.
            syncSwitch.setOnCheckedChangeListener(null);
            syncSwitch.setVisibility(View.INVISIBLE);
            syncSwitch.setChecked(syncEnabled);
            syncSwitch.setVisibility(View.VISIBLE);
            syncSwitch.setOnCheckedChangeListener(this);

            visibleEnabled = settings.getValue(SyncSettings.VISIBILITY);
            // A switch that is GONE stays GONE while its checked state is set. Any other
            // visibility is restored afterwards.
            int visibility = visibleSwitch.getVisibility();
            Log.v(TAG, "settings ready " + visibility);
            if (visibility != View.GONE)
            {
                visibleSwitch.setVisibility(View.INVISIBLE);
            }
            visibleSwitch.setChecked(visibleEnabled);
            if (visibility != View.GONE)
            {
                visibleSwitch.setVisibility(visibility);
            }
            Log.v(TAG, "set visiblity ready " + (syncSwitch.isChecked() ? View.VISIBLE : View.GONE));
            // Posted instead of run directly, so the visible switch is updated from the sync
            // switch state as it stands when the queued runnable executes.
            scheduleVisibilityUpdate();


            // A color already chosen by the user this session is kept instead of the stored one.
            if (mTempColor == null)
            {
                mTempColor = settings.getValue(h.a.d.color.ColorProperties.CalendarProperties.calendarColor);
                applyColor(mTempColor);
            }

            // finish header
            Drawable drawable = settings.getIcon(getActivity());
            if (iconView != null && drawable != null)
            {
                iconView.setImageDrawable(drawable);
            }

            if (android.os.Build.VERSION.SDK_INT >= 11)
            {
                // Installed only after loading, so later show and hide changes of the visible
                // switch animate.
                visibleSwitchContainer.setLayoutTransition(new LayoutTransition());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void scheduleVisibilityUpdate()
    {
        // Any pending run is removed first, so several calls in a row lead to a single update.
        visibleSwitch.removeCallbacks(toggleVisibilityRunnable);
        visibleSwitch.post(toggleVisibilityRunnable);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        try
        {
            if (settings != null)
            {
                // Every text change writes the trimmed title. For example, " Work " is stored as
                // "Work".
                settings.setValue(app.dav.props.DavProperties.ResourceProperties.displayNameProp, s.toString().trim());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // nothing to do

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // This only schedules a visibility update. Saving sync state happens in onClick, so
        // programmatic checks are not saved.
        Log.v(TAG, "on checked changed " + (isChecked ? View.VISIBLE : View.GONE));
        scheduleVisibilityUpdate();
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (ViewIds.color == id)
        {
            // chose a color!
            hideKeyboard(titleEditText);
            // The picker receives the palettes and the last palette id, then is shown under the ""
            // tag that onCreateView uses to find it again.
            org.dmfs.android.colorpicker.a_2 colorpicker = new org.dmfs.android.colorpicker.a_2();
            colorpicker.a(PALETTES);
            colorpicker.b(mPaletteId);
            colorpicker.a(getChildFragmentManager(), "");
        }
        else if (ViewIds.sync_switch == id)
        {
            try
            {
                settings.setValue(SyncSettings.SYNCHRONIZATION, syncSwitch.isChecked());
                // While sync is on, visibility follows the visible switch. While sync is off,
                // visibility is stored as false. For example, turning sync off stores
                // SYNCHRONIZATION=false and VISIBILITY=false.
                settings.setValue(SyncSettings.VISIBILITY, syncSwitch.isChecked() ? visibleSwitch.isChecked() : syncSwitch.isChecked());
                visibleSwitch.setVisibility(syncSwitch.isChecked() ? View.VISIBLE : View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (ViewIds.visible_switch == id)
        {
            try
            {
                settings.setValue(SyncSettings.VISIBILITY, visibleSwitch.isChecked());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (ViewIds.title == v.getId())
        {
            // hide the keyboard when the title loses focus
            if (!hasFocus)
            {
                hideKeyboard(titleEditText);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // nothing to do

    }

}
