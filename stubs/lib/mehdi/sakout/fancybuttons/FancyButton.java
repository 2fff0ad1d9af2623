// Stand-in for mehdi.sakout.fancybuttons.FancyButton (the fancybuttons library, which no
// reachable registry serves): a horizontal LinearLayout holding an icon and a text, drawn on a
// rounded background with an optional border. From XML it reads android:text, android:textColor,
// android:textSize and the attributes fb_text, fb_textColor, fb_textSize, fb_defaultColor,
// fb_borderColor, fb_borderWidth, fb_radius and fb_iconResource (by name, in any namespace).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The icon always sits left of the text, with an 8 dp gap; the library can also place it to the
 * right of, above or below the text (fb_iconPosition), which this stub does not offer.
 */
public class FancyButton extends LinearLayout {

    private static final Pattern DIMENSION = Pattern.compile("(-?[0-9.]+)\\s*(px|dp|dip|sp|pt|in|mm)?");

    private final ImageView iconView;
    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor = Color.TRANSPARENT;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = dp(8);
        addView(iconView, iconParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setDuplicateParentStateEnabled(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textView, textParams);

        if (attrs != null) {
            readAttributes(attrs);
        }
        applyBackground();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        applyBackground();
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
    }

    public TextView getTextViewObject() {
        return textView;
    }

    /** The icon view; always present (hidden while no icon is set), laid out by this LinearLayout. */
    public ImageView getIconImageObject() {
        return iconView;
    }

    /**
     * One flat GradientDrawable serves every state, so a press or focus leaves the look unchanged;
     * the library also draws a separate focus color (fb_focusColor), which this stub neither reads
     * nor exposes.
     */
    private void applyBackground() {
        background.setColor(backgroundColor);
        background.setStroke(borderWidth, borderColor);
        setBackground(background);
    }

    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            switch (name) {
                case "text":
                case "fb_text":
                    textView.setText(stringValue(attrs, i));
                    break;
                case "textColor":
                case "fb_textColor":
                    textView.setTextColor(colorValue(attrs, i));
                    break;
                case "textSize":
                case "fb_textSize":
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionValue(attrs, i, TypedValue.COMPLEX_UNIT_SP));
                    break;
                case "fb_defaultColor":
                    backgroundColor = colorValue(attrs, i);
                    break;
                case "fb_borderColor":
                    borderColor = colorValue(attrs, i);
                    break;
                case "fb_borderWidth":
                    borderWidth = (int) dimensionValue(attrs, i, TypedValue.COMPLEX_UNIT_DIP);
                    break;
                case "fb_radius":
                    background.setCornerRadius(dimensionValue(attrs, i, TypedValue.COMPLEX_UNIT_DIP));
                    break;
                case "fb_iconResource":
                    setIconResource(attrs.getAttributeResourceValue(i, 0));
                    break;
                // Attributes not named above, such as fb_focusColor and fb_iconPosition, are
                // dropped here, while the library applies them.
                default:
                    break;
            }
        }
    }

    private CharSequence stringValue(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        return resId != 0 ? getResources().getText(resId) : attrs.getAttributeValue(index);
    }

    private int colorValue(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return ContextCompat.getColor(getContext(), resId);
        }
        String value = attrs.getAttributeValue(index);
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return attrs.getAttributeIntValue(index, Color.BLACK);
        }
    }

    private float dimensionValue(AttributeSet attrs, int index, int defaultUnit) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return getResources().getDimension(resId);
        }
        String value = attrs.getAttributeValue(index);
        Matcher matcher = value != null ? DIMENSION.matcher(value.trim()) : null;
        if (matcher == null || !matcher.matches()) {
            return 0;
        }
        float number = Float.parseFloat(matcher.group(1));
        String unit = matcher.group(2);
        int complexUnit = defaultUnit;
        if (unit != null) {
            switch (unit) {
                case "px":
                    complexUnit = TypedValue.COMPLEX_UNIT_PX;
                    break;
                case "sp":
                    complexUnit = TypedValue.COMPLEX_UNIT_SP;
                    break;
                case "pt":
                    complexUnit = TypedValue.COMPLEX_UNIT_PT;
                    break;
                case "in":
                    complexUnit = TypedValue.COMPLEX_UNIT_IN;
                    break;
                case "mm":
                    complexUnit = TypedValue.COMPLEX_UNIT_MM;
                    break;
                default:
                    complexUnit = TypedValue.COMPLEX_UNIT_DIP;
                    break;
            }
        }
        return TypedValue.applyDimension(complexUnit, number, getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
