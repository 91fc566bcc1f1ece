/*
 * Renders a Compose chat screen where the user types short questions, which are written to
 * Firestore and added to a view model's message list, while non-user messages appear as styled
 * bubbles. ChatbotUI holds the input, scroll and dialog state and passes callbacks down to
 * MessageInput; MessageList draws each message through MessageCard. MessageCard strips <ref> tags
 * out of the text into buttons that start another activity, and messageTextWithBold turns
 * **marked** spans bold. When ads are enabled, a question allowance in QuestionCounter drops after
 * each successful write, is copied to SharedPreferences, and is reset to maxQuestions from the
 * callback passed to the rewarded-ad helper's showAd.
 */
package mirorio.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.helper.ChatBubbleShape
import app.helper.HelperAi
import app.helper.ChatbotViewModel
import app.helper.EdgePosition
import app.helper.RewardedAdHelper
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.MiroRioModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Screen root that wires sending, the question limit and scrolling together; maxQuestions is the
 * value the counter is reset to after an ad, and noAds turns off the limit, the ad loading and the
 * counter badge.
 */
@Composable
fun ChatbotUI(
    viewModel: ChatbotViewModel,
    fontSize: Float,
    textColor: Color,
    livros: Array<String>,
    mActivity: Activity,
    maxQuestions: Int,
    noAds: Boolean,
    menuOption: Int
) {

    val messages = viewModel.getMessageList()
    var chatText by remember { mutableStateOf("") }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
    val listState = rememberLazyListState()
    var pending by remember { mutableStateOf(false) }
    var context = LocalContext.current
    var releaseVote by remember { mutableStateOf(false) }
    val prefs: SharedPreferences =
        context.getSharedPreferences("Options", Context.MODE_PRIVATE)
    // The ad helper is built once and kept across recompositions, so the instance that loaded the
    // ad in the effect below is the same one that later shows it.
    var remaing by remember { mutableStateOf(RewardedAdHelper(mActivity)) }

    // Runs on first composition and on every text change; because a send clears chatText, the
    // keyboard also closes after each send.
    LaunchedEffect(chatText) {
        if (chatText.length == 0) {
            softwareKeyboardController?.hide() // Hide the keyboard
        }
    }

    // Keyed on the counter's value as read during composition, so it reruns only when a
    // recomposition sees a different number. It copies the value into the "totalai" preference
    // and, once it is zero or below with ads enabled, loads an ad so one is ready before the limit
    // dialog's Yes button asks for it.
    LaunchedEffect(QuestionCounter.remaining()) {


        var edit = prefs.edit()
        edit.putInt("totalai", QuestionCounter.remaining())
        edit.apply()
        if(QuestionCounter.remaining() <= 0) {
            Log.v("BibliaAiActivity", "Estou carregando o Banner")
            if (!noAds) {
                remaing.loadAd()
            }
        }
    }
    Scaffold(
        bottomBar = {
            val maxChars = 60
            Column {
                // maxChars is enforced here: any edit that would make the text longer than 60
                // characters is dropped whole, so pasting 61 characters into an empty field leaves
                // it empty.
                MessageInput(
                    text = chatText,

                    onTextChanged = { if (it.length <= maxChars) chatText = it },
                    onSend = {

                        if(((QuestionCounter.remaining() <= 0) && (!noAds ))) {
                            //Já que temos limite de questões por descrição, vamos orientar sobre
                            //o Rewarded aqui então desde já. Entretanto, somente se NoAds estiver falso
                            releaseVote = true
                        }else {

                            // With the limit reached and ads on, only the dialog flag is set and
                            // nothing is sent. Otherwise empty text or a signed-out user makes the
                            // send a no-op apart from hiding the keyboard.
                            if (((it.length in 1..maxChars) && (user != null))) {

                                // Time of sending shown under the bubble, e.g. "14:05" in 24-hour
                                // form.
                                val currentTime = SimpleDateFormat(
                                    "HH:mm",
                                    Locale.getDefault()
                                ).format(
                                    Calendar.getInstance().time
                                )

                                // Marked as sent by the user with status Sent; MessageCard shows a
                                // loading animation only for non-user messages in that status.
                                val newMessage = MiroRioModel.Message(
                                    chatText,
                                    true, DeliveryStatus.Sent, currentTime
                                )

                                // The message enters the list and the field is cleared before the
                                // Firestore write, so a failed write leaves the bubble visible and
                                // only logs the error.
                                viewModel.addMessage(newMessage)
                                chatText = ""

                                val newPrompt = MiroRioModel.Prompt(it)
                                // Add a new document with a generated ID
                                val documentReference = firestore.collection("genesysai")
                                    .document(user.uid).collection("mensagens").document()
                                Log.v("BibliaAiActivity", "Salvei a mensagem")
                                // The allowance drops only after Firestore confirms the write and
                                // only when ads are on; with noAds it never changes here.
                                documentReference.set(newPrompt).addOnSuccessListener {
                                        if(!noAds) {
                                            QuestionCounter.setRemaining(QuestionCounter.remaining() - 1)
                                        }
                                        Log.d("BibliaAiActivity", "Salvei a mensagem")
                                    }
                                    .addOnFailureListener { e: Exception ->
                                        Log.w(
                                            "BibliaAiActivity",
                                            "Error writing document",
                                            e
                                        )
                                    }

                            }

                        }
                        softwareKeyboardController?.hide()
                    },
                    maxLength = maxChars,
                    keyboardController = softwareKeyboardController,
                    noAds = noAds,
                    onSendClicked = {pending = true}
                )
            }
        }
    ) { innerPadding ->
        // Scrolls to the newest message after a send
        LaunchedEffect(pending) {
            // pending is set by every tap on Send, even one that onSend rejected. Index 0 is the
            // item reverseLayout draws at the bottom, and resetting the flag afterwards lets the
            // next tap restart this effect.
            if (pending) {
                listState.animateScrollToItem(0)
                pending = false
            }
        }
        MessageList(
            messages,
            innerPadding,
            fontSize = fontSize,
            textColor = textColor,
            livros = livros,
            listState, menuOption
        )

        // Shown while releaseVote is true. Yes asks the helper to show the ad and closes the
        // dialog; the counter is reset to maxQuestions only when the helper calls back. No or a
        // dismiss only closes it.
        if(releaseVote) {
            QuestionLimitDialog(
                onYesClicked = {
                    Log.d("BibliaAiActivity", "Cliquei Yes")
                    remaing.showAd(mActivity){
                        QuestionCounter.setRemaining(maxQuestions)
                    }
                    releaseVote = false
                },
                onNoClicked = {releaseVote = false}
            )
        }
    }
}

/**
 * Draws one message as a bubble, followed by its time, a delivery icon for the user's own
 * messages, and one button per <ref> reference.
 */
@Composable
fun MessageCard(
    message: MiroRioModel.Message, fontSize: Float,
    textColor: Color,
    livros: Array<String>,
    menuOption: Int
) {
    // The lazy match keeps each tag pair separate: "a <ref>X</ref> b <ref>Y</ref>" yields
    // references X and Y, and the displayed text becomes "a  b ". Since "." does not match line
    // breaks, a tag split across lines is left in the text.
    val regex = "<ref>(.*?)</ref>".toRegex()
    val references = regex.findAll(message.text).map { it.groupValues[1] }

    var context = LocalContext.current
    var displayText = regex.replace(message.text, "")
    val prefs: SharedPreferences? = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
    // Read on each composition; a value of 1 (also the default) makes reference buttons open the
    // drawer activity instead of the plain one.
    var menu = prefs?.getInt("escolheumenu", 1) ?: 1
    if ((!message.isUser) && (message.deliveryStatus == DeliveryStatus.Error)) {
        // Text shown in place of a failed answer
        displayText = stringResource(R.string.chat_error_message)
    }
    Column(
        modifier = Modifier.fillMaxWidth()
            .fillMaxHeight()
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
        horizontalAlignment = if (message.isUser) Alignment.End else Alignment.Start
    )
     {
        // Lets the user select and copy the bubble text.
        SelectionContainer {
            if (!message.isUser && message.deliveryStatus == DeliveryStatus.Sent) {
                // The answer has not arrived yet
                HelperAi().LoadingAnimation()
            } else {
                val styledText = messageTextWithBold(displayText)
                val bubbleTextColor = if (message.isUser) {
                    if (textColor == Color.White) Color.White else Color.White
                } else if (menuOption != 1 && menuOption != 15) {
                    Color.Black
                } else {
                    Color.White
                }
                // A user bubble takes the theme's primary colour when textColor is white and
                // textColor itself otherwise; other bubbles use surfaceVariant.
                val bubbleColor = if (message.isUser) {
                    if (textColor == Color.White) MaterialTheme.colorScheme.primary else textColor
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                }
                Text(
                    styledText,
                    modifier = Modifier
                        .background(
                            bubbleColor,
                            ChatBubbleShape(
                                8.dp,
                                8.dp,
                                if (message.isUser) EdgePosition.END else EdgePosition.START
                            )
                        )
                        .padding(16.dp),
                    color = bubbleTextColor,
                    fontSize = fontSize.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = fontSize.sp
                )
            }
        }

         // Se a mensagem é minha ela terá um icone infomando o status da mensagem
        if (message.isUser) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    message.deliveryTime,
                    modifier = Modifier.padding(end = 4.dp),
                    style = MaterialTheme.typography.bodySmall
                )
                // Read is the only status that gets the primary tint; the other statuses are drawn
                // gray.
                val statusIcon = when (message.deliveryStatus) {
                    DeliveryStatus.Sent -> Icons.Default.Check
                    DeliveryStatus.Delivered -> Icons.Default.DoneAll
                    DeliveryStatus.Read -> Icons.Filled.DoneAll
                    DeliveryStatus.Error -> Icons.Default.Check
                }
                Icon(
                    statusIcon,
                    contentDescription = "Delivery Status",
                    modifier = Modifier.size(16.dp),
                    tint = if (message.deliveryStatus == DeliveryStatus.Read) MaterialTheme.colorScheme.primary else Color.Gray
                )
            }
        }
      // Drawn for any message that has a time, in addition to the time in the status row of the
      // user's own messages.
      if(message.deliveryTime.length > 0) {
          Spacer(Modifier.height(4.dp))
          Text(message.deliveryTime, color = Color.Gray, fontSize = 10.sp)
      }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Indexes 0 to 2 of the split reference are read, so splitReference must return at
            // least three parts or the click throws. The parts go to the started activity as the
            // livrow, capw and verw extras.
            items(references.toList()) { reference ->
                Button(
                    onClick = {
                        val parts = HelperAi().splitReference(reference)
                        var intent = Intent(context, YourAppMainActivity::class.java)
                        if (menu == 1) {
                            intent = Intent(context, YourAppMainActivityDrawer::class.java)
                        }
                        intent.putExtra("livrow", parts[0])
                        intent.putExtra("capw", parts[1])
                        intent.putExtra("verw", parts[2])
                        context.startActivity(intent)
                        Log.d("BibliaAiActivity", "Clicked on reference: $reference")
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                ) {
                    // The label is formatted using the book names in livros, while the raw
                    // reference text is what gets split on click.
                    Text(
                        HelperAi().formatReference(reference, livros),
                        color = if (menuOption == 15) Color.LightGray else MaterialTheme.colorScheme.primary
                    )
                }
            }
        }

    }

}
/**
 * Input row with a text field, a remaining-question badge and the send button; it does not check
 * the length itself, relying on onTextChanged to reject long edits.
 */
@Composable
fun MessageInput(text: String,
                 onTextChanged: (String) -> Unit,
                 onSend: (String) -> Unit,
                 maxLength: Int,
                 keyboardController: SoftwareKeyboardController?,
                 noAds: Boolean,
                 onSendClicked: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Done key only hides the keyboard; sending happens through the icon button alone.
        TextField(
            value = text,
            onValueChange = onTextChanged,
            modifier = Modifier.weight(1f),
            placeholder = { Text("Digite sua pergunta") },
            supportingText = {
                Text(
                    "${text.length} / $maxLength",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
            shape = RoundedCornerShape(8.dp)
        )
        Column(modifier = Modifier.align(Alignment.CenterVertically)) {
            // Remaining questions, only shown when ads are enabled
            if (!noAds) {
                Box(
                    modifier = Modifier
                        .background(Color.Gray, RoundedCornerShape(8.dp))
                        .padding(8.dp)
                        .align(Alignment.CenterHorizontally)
                ) {
                    // Reads the counter during composition, so the badge reflects the latest value
                    // each time this row recomposes.
                    Text(QuestionCounter.remaining().toString(), color = Color.Black)
                }
            }
            // onSend runs before onSendClicked, so the message is already added by the time the
            // scroll flag is raised.
            IconButton(onClick = { onSend(text)
                onSendClicked()}) {
                Icon(Icons.Filled.Send, contentDescription = "Send")

            }
        }
    }
}
/**
 * reverseLayout puts index 0 at the bottom, matching the scroll-to-0 done after a send in
 * ChatbotUI.
 */
@Composable
fun MessageList(messages: List<MiroRioModel.Message>,
                innerPadding: PaddingValues,
                fontSize: Float,
                textColor: Color,
                livros: Array<String>, listState: LazyListState, menuOption: Int) {

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(innerPadding),
        state = listState,
        reverseLayout = true,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(messages) { message ->
            MessageCard(
                message,
                fontSize = fontSize,
                textColor = textColor,
                livros = livros,
                menuOption
            )
        }
    }
}

/**
 * Asks whether to watch an ad for more questions; tapping outside counts as No.
 */
@Composable
fun QuestionLimitDialog(onYesClicked: () -> Unit,onNoClicked: () -> Unit) {

    AlertDialog(
        onDismissRequest = onNoClicked,
        confirmButton = {
            Button(
                onClick = onYesClicked,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White
                )
            ) {
                Text("Sim")
            }
        },
        dismissButton = {
            Button(
                onClick = onNoClicked,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White
                )
            ) {
                Text("Não")
            }
        },
        title = { Text("Limite de perguntas") },
        text = { Text("Deseja assistir a um anúncio para liberar mais perguntas?") }
    )
}

/**
 * Turns each **...** pair into a bold span and removes the asterisks. For "a **b** c" the match
 * covers indexes 2 to 6, so "a " is appended plain, "b" bold, then start becomes 7 and " c" is
 * appended. A lone "**" with no closing pair stays as literal text.
 */
@Composable
fun messageTextWithBold(text: String): AnnotatedString {
    val boldPattern = "\\*\\*(.*?)\\*\\*".toRegex()
    var builder = AnnotatedString.Builder()
    var start = 0
    // Matches come back in text order and cannot overlap, so start only moves forward and every
    // substring is valid.
    for (match in boldPattern.findAll(text)) {
        builder.append(text.substring(start, match.range.first))
        builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
        builder.append(match.groupValues[1])
        builder.pop()
        start = match.range.last + 1
    }
    // Appends the text after the last match, or the whole string when there are no matches.
    builder.append(text.substring(start))
    return builder.toAnnotatedString()
}
