/*
 * Keeps one process-wide list of received messages so the same message is not accepted twice. add
 * rejects messages whose ver is below 1 or that are already held, and removeAllMsg empties the
 * list.
 */
package com.pingan.pavideo.main.im.receipt;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity;

import java.util.List;
import java.util.Vector;

public class ReceiveMsgQueue {
    private static final String TAG= "ReceiveMsgQueue";
    private static ReceiveMsgQueue instance;
    private List<PaPhoneMsgEntity.Msg> queue = new Vector<PaPhoneMsgEntity.Msg>();

    public static synchronized ReceiveMsgQueue getInstance() {
        if (instance == null) {
            instance = new ReceiveMsgQueue();
        }
        return instance;
    }

    public boolean add(PaPhoneMsgEntity.Msg msg){
        PaPhoneLog.d(TAG, "add");
        if(msg.getVer()<1){
            return false;
        }
        // Once 100 entries are held, the 50 oldest are dropped before the duplicate check, so a
        // repeat of a message older than that is accepted again.
        if(queue.size()>=100){
            for(int i=0;i<50;i++){
                queue.remove(0);
            }
        }
        return !isExist(msg)?queue.add(msg):false;
    }

    //判断消息队列中是否已经存在消息
    public boolean isExist(PaPhoneMsgEntity.Msg msg){
        for (PaPhoneMsgEntity.Msg entity:queue) {
            // A message's identity is its time, sender, receiver and seq; data and type are not
            // compared.
            if (entity.getTime() == msg.getTime() && entity.getFrom().equals(msg.getFrom()) && entity.getTo().equals(msg.getTo()) && entity.getSeq() == msg.getSeq()){
                return true;
            }
        }
        return false;
    }

    public void removeAllMsg() {
        if (queue != null) {
            queue.clear();
        }
    }
}
