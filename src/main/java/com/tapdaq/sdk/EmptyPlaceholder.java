/*
 * Empty class with no fields or methods; it carries no behaviour.
 */
package com.tapdaq.sdk;

class EmptyPlaceholder {

}
