// Stand-in for the Getui push SDK, which no registry serves: a tag that the push service would file this client under; with no service it is kept nowhere.
package com.igexin.sdk;

public class Tag {
    public void setName(String name) {
    }
}
