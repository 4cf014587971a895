/*
 * Holds the data for one scheduled notification and turns it into a String through Java object
 * serialization, and back again. serialize writes the object to bytes and maps each byte to a
 * char. deserialize reverses that mapping and reads the object back, which needs matching classes
 * and serialVersionUID.
 */
package com.lanravio.service.notify;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmPayload implements Serializable {
    /**
     * Strings written earlier only deserialize while this value matches; a changed value makes
     * readObject throw InvalidClassException.
     */
    private static final long serialVersionUID = -1411696791919240275L;
    public List<Long> pendingIds = new ArrayList<>();
    public Long triggerTime;
    public int repeatType;
    public Integer notifyId;
    public Class<? extends Activity> targetActivity;
    public String tag;
    public String title;
    public String message;
    public String url;


    // ISO-8859-1 maps each byte to one char, so the string round-trips the serialized bytes
    public static AlarmPayload deserialize(String payLoad)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(payLoad.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        // The cast throws ClassCastException if the stream holds an object of another type.
        AlarmPayload payload = (AlarmPayload) ois.readObject();
        ois.close();
        bais.close();
        return payload;
    }


    public static String serialize(AlarmPayload payload) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(payload);
        oos.close();
        byte[] b = baos.toByteArray();
        // It must be the same charset as in deserialize. A multi-byte charset such as UTF-8 would
        // alter bytes above 0x7F and break the round trip.
        String payloadString = new String(b, "ISO-8859-1");
        baos.close();
        return payloadString;
    }

}
