/*
 * Interface that maps a tree node plus an extra argument to an int.
 */
package com.aldador.aldadorMap;

interface ValueMapper {
    int map(TreeNode node, Object extra);
}
