/*
 * Empty Serializable type whose instances TemplateEvent carries as its buckets.
 */
package com.eldara.elemez.template;

import java.io.Serializable;

public class TransferObject implements Serializable {
}
