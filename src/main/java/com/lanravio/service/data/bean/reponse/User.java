package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * The server's view of this device's user: the coin balance and whether the new-user gift is
 * still open.
 */
public class User implements Serializable {

    public boolean is_new;
    public int coins;

    public User() {
    }
}
