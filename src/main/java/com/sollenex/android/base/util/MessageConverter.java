/*
 * Converts chat messages between the app's BizMessage and the messaging platform's Message.
 * toMessage copies ids, group flags, sequence and timestamp, then puts the text into the payload
 * field for the numeric type, with image and card text as UTF-8 bytes. toBizMessage reverses this.
 * It also picks the conversation peer and group flag, and takes the numeric type from the system
 * flag, a JSON view's type field or the MessageType, in that order.
 */
package com.sollenex.android.base.util;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageType;
import com.zalrino.messageplatform.data.View;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.BizMessage;

import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConverter {

    /**
     * A null createdAt throws NullPointerException, as does null text for types 3 and 4.
     */
    public static Message toMessage(BizMessage message) {
        Message result = new Message();
        result.setMessageId(message.getId());
        result.setToId(message.getToId());
        result.setToGroup(message.isToGroup());
        result.setFromId(message.getFromId());
        result.setFromGroup(message.isFromGroup());
        // Types 1 and 8 to 13 all become VIEW. Any other type leaves the message type unset.
        switch (message.type) {
            case 0:
                result.setMessageType(MessageType.PLAIN);
                result.setPlain(message.getText());
                break;
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                result.setMessageType(MessageType.VIEW);
                result.setView(message.getText());
                break;
            case 4:
                result.setMessageType(MessageType.IMAGE);
                // toBizMessage decodes image and card bytes with the same charset, so the text
                // round-trips.
                byte[] contents = message.getText().getBytes(Charset.forName("UTF-8"));
                result.setImage(contents);
                break;
            case 3:
                result.setMessageType(MessageType.CARD);
                byte[] cardcontents = message.getText().getBytes(Charset.forName("UTF-8"));
                result.setCard(cardcontents);
                break;
        }
        result.setSequenceId(message.getSequence());
        result.setTimestamp(message.createdAt.getTime());
        return result;
    }

    public static BizMessage toBizMessage(Message message) {
        BizMessage msg = new BizMessage();
        msg.setId(message.getMessageId());
        msg.setSequence(message.getSequenceId());
        msg.setToId(message.getToId());
        msg.setFromId(message.getFromId());
        msg.setFromGroup(message.getFromGroup());
        msg.setToGroup(message.getToGroup());
        msg.setCreatedAt(new Date(message.getTimestamp()));
        msg.setStatus(0);
        if (message.getHintStatus() != null) {
            msg.setHintStatus(message.getHintStatus());
        }

        // The peer id goes to TaldId. If either side is a group, it is the group id, with the
        // sender side checked first. Otherwise it is the other user: the recipient when the
        // session user sent the message, the sender when not.
        if (msg.isFromGroup()) {
            msg.setTaldId(msg.getFromId());
            msg.isGroup = true;
        } else if (msg.isToGroup()) {
            msg.setTaldId(msg.getToId());
            msg.isGroup = true;
        } else if (msg.isByMyself(UserSession.getInstance().getUserId())) {
            msg.setTaldId(msg.getToId());
            msg.isGroup = false;
        } else {
            msg.setTaldId(msg.getFromId());
            msg.isGroup = false;
        }

        String view = message.getView();

        // The system check comes first, so a system message carrying a view still becomes type 7
        // with its plain text and gets no summary.
        if (message.isSystemMessage()) {
            msg.setText(message.getPlain());
            msg.setType(7);
            msg.setSystemEvent(message.getSystemEvent());
        } else if (view != null && view.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(view);
                View.ViewType viewType = View.ViewType.valueOf(jsonObject.getString("type"));
                if (viewType == View.ViewType.SIMPLE_TEXT) {
                    msg.setType(8);
                } else if (viewType == View.ViewType.TEXT_IMAGE) {
                    msg.setType(9);
                } else if (viewType == View.ViewType.MULTI_TEXT_IMAGE) {
                    msg.setType(10);
                } else if (viewType == View.ViewType.STOCK) {
                    msg.setType(11);
                } else if (viewType == View.ViewType.USER_INFO) {
                    msg.setType(12);
                } else if (viewType == View.ViewType.POST) {
                    msg.setType(13);
                }
                msg.setText(view);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            msg.setSummary(message.generateSummary());
        } else {
            // A view not starting with "{" maps to type 1, not 8 to 13. A null MessageType throws
            // NullPointerException at the switch.
            switch (message.getMessageType()) {
                case PLAIN:
                    msg.setType(0);
                    msg.setText(message.getPlain());
                    break;
                case IMAGE:
                    msg.setType(4);
                    msg.setText(new String(message.getImage(), Charset.forName("UTF-8")));
                    break;
                case VIEW:
                    msg.setType(1);
                    msg.setText(message.getView());
                    break;
                case CARD:
                    msg.setType(3);
                    msg.setText(new String(message.getCard(), Charset.forName("UTF-8")));
                    break;
            }
            msg.setSummary(message.generateSummary());
        }
        return msg;
    }

}
