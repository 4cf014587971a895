package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * The custom task the splash fetches and keeps in {@link com.lanravio.service.AppDataManager}.
 * No screen reads its content yet.
 */
public class CustomTaskBean implements Serializable {

    public CustomTaskBean() {
    }
}
