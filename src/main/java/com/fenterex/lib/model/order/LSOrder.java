/*
 * A Serializable class with no fields, so its instances carry no data.
 */
package com.fenterex.lib.model.order;

import java.io.Serializable;

public class LSOrder implements Serializable {
}
