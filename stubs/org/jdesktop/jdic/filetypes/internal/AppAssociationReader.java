package org.jdesktop.jdic.filetypes.internal;

import java.util.List;

import org.jdesktop.jdic.filetypes.Action;

/**
 * Stand-in for the association reader interface of the desktop integration library, which no
 * registry serves: the actions the desktop associates with a MIME type.
 */
public interface AppAssociationReader {

    /**
     * @return the actions for the MIME type; empty when there is no association.
     */
    List<Action> getActionListByMimeType(String mimeType);
}
