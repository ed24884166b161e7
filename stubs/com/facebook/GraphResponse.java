// Stand-in for the Facebook SDK's GraphResponse (not served here): the reply that comes with a Graph request's callback.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
