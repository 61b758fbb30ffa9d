/*
 * Lets a card view holder implement onSwiped, which CardCallback calls before it moves that
 * holder's item.
 */
package com.solrotec.melrenex.card;

//拖动接口，用来控制拖动后监听
public interface ICardInterface {
    void onSwiped();
}
