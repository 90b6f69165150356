package app.text;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzazh;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers for arithmetic and string building; every concatenation renders a null argument
 * as "null" rather than throwing.
 */
public class StringHelper {

    // For "(value - a) * b + c" patterns
    public static float scaleOffset(float value, float a, float b, float c) {
        // The offset comes first, then the scale: scaleOffset(5, 1, 2, 3) gives (5 - 1) * 2 + 3 =
        // 11.
        return (value - a) * b + c;
    }

    // For "value * a / b + c" patterns
    public static int scaleInt(int value, int a, int b, int c) {
        // Multiplies before dividing so the fraction survives until the end: scaleInt(7, 3, 2, 1)
        // gives 21 / 2 + 1 = 11. Division truncates toward zero, b of 0 throws
        // ArithmeticException, and value * a can overflow int.
        return value * a / b + c;
    }

    // For "text" + num concatenations
    public static String concatWithInt(String text, int num) {
        return text + num;
    }

    // For "prefix" + fragment + "suffix" concatenations
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    // For strA + strB concatenations
    public static String concatTwo(String a, String b) {
        return a + b;
    }

    // For strA + strB + strC concatenations
    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    // For sb.append(a.getPositionDescription()); sb.append(b) patterns
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String suffix) {
        // Mutates the caller's builder; the returned string holds everything already in sb plus
        // the two appended parts.
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    // For StringBuilder a = new StringBuilder(capacity).append(b).append(c).append(d).append(e)
    public static StringBuilder createBuilderFour(int capacity, String a, String b, String c, String d) {
        // capacity only sizes the initial buffer; a negative value throws
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a).append(b).append(c).append(d);
        return sb;
    }

    // For new StringBuilder().append(str)
    public static StringBuilder startBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder pairBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder tripleBuilder(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
        // The fragment is appended to the caller's builder, so sb still holds the text after
        // logging.
        sb.append(fragment);
        Log.d(tag, sb.toString());
    }

    public static int lengthPlusInt(String str, int num) {
        // A null str counts as "null", adding 4 to num.
        return String.valueOf(str).length() + num;
    }

    /**
     * Returns rather than throws, so the caller must throw it. The result has neither message nor
     * cause; both go only to zzazh.zzc.
     */
    public static RemoteException logAsRemoteException(String message, Throwable t) {
        zzazh.zzc(message, t);
        return new RemoteException();
    }

    // Reads a strong binder as an IObjectWrapper, then recycles the parcel
    public static IObjectWrapper readWrapper(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
        // The parcel is recycled after the read, so the caller must not touch it again.
        parcel.recycle();
        return wrapper;
    }

    // For "str + num" patterns
    public static String buildStringWithInt(int length, String str, int num) {
        // length is only the starting capacity; the builder grows past it when the parts are
        // longer.
        StringBuilder sb = new StringBuilder(length);
        sb.append(str).append(num);
        return sb.toString();
    }

    // For "str1 + num1 + str2 + num2" patterns
    public static String buildStringFive(int length, String str1, int num1, String str2, int num2) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(str1).append(num1).append(str2).append(num2);
        return sb.toString();
    }

    // For "str1 + str2" patterns
    public static String buildStringThree(int length, String str1, String str2) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(str1).append(str2);
        return sb.toString();
    }

    // For "str1 + str2 + str3" patterns
    public static String buildStringFour(int length, String str1, String str2, String str3) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(str1).append(str2).append(str3);
        return sb.toString();
    }

    public static String appendExceptionLabel(RecyclerView rv, StringBuilder sb) {
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }
}
