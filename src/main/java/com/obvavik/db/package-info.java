/**
 * Eclipse null analysis treats this package's unannotated parameters, returns and fields as
 * non-null.
 */
@NonNullByDefault
package com.obvavik.db;

import org.eclipse.jdt.annotation.NonNullByDefault;
