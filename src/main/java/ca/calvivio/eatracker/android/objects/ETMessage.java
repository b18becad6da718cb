/*
 * A message with sender name, type and details, serialized through RESTHelper. A message_type of
 * 22 changes how it is shown: the title comes from a string resource and the subtitle is empty,
 * instead of both being built from fields.
 */
package ca.calvivio.eatracker.android.objects;

import android.content.Context;

import ca.calvivio.eatracker.android.R;
import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETMessage {
    public int count;
    public String date;
    public String first_name;
    public String last_name;
    public int message_id;
    public int message_read;
    public String message_type_name;
    public int message_type;
    public String message_details;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
    public String getMessageTitle(Context context) {
        // The Context is used only for type 22; other types join first and last name with a space,
        // and Java string concatenation renders a null name as the text null.
        if (message_type != 22) return first_name + " " + last_name;
        return context.getResources().getString(R.string.label_ero_subject);
    }
    public String getMessageSubTitle() {
        // A type name of Note gives "Note. " with a trailing space; type 22 gives the empty
        // string.
        if (message_type != 22) return message_type_name + ". ";
        return "";
    }
    public String getMessageDetails() {
        switch(message_type) {
            case 22:
                break;
        }
        return message_details;
    }
}
