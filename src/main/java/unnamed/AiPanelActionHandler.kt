package unnamed

/** The receiver of the 会聊 answers' actions (PersonaChangeAction): the input view that shows them. */
class AiPanelActionHandler(val panel: InputView)
