// Stand-in for the Facebook SDK's Graph response: nothing in it is read.
package com.facebook;

/**
 * Empty here, while the Facebook SDK's Response carries the graph object and any request error.
 */
public class Response {
}
